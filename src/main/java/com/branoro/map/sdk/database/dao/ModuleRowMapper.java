/*
 * Turns one row of ModuleDao's raw join query into a ModuleInfo by matching each column name to
 * its setter.
 */
package com.branoro.map.sdk.database.dao;

import com.j256.ormlite.dao.RawRowMapper;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;

class ModuleRowMapper implements RawRowMapper<ModuleInfo> {
    /**
     * Held but not read in mapRow.
     */
    final ModuleDao dao;

    ModuleRowMapper(ModuleDao dao) {
        this.dao = dao;
    }


    @Override
    public ModuleInfo mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        ModuleInfo info = new ModuleInfo();
        // Columns are matched by name, not by position, so the SELECT can change column order
        // freely. If two columns share a name, the later one overwrites the earlier value.
        for (int i = 0; i < columnNames.length; ++i) {
            switch (columnNames[i]) {
                case "name":
                    info.setName(resultColumns[i]);
                    break;
                case "alias":
                    info.setAlias(resultColumns[i]);
                    break;
                case "identifier":
                    info.setIdentifier(resultColumns[i]);
                    break;
                case "platform":
                    // Numeric columns are read with Integer.parseInt, so a NULL or non-numeric
                    // value throws NumberFormatException and fails the whole query.
                    info.setPlatform(Integer.parseInt(resultColumns[i]));
                    break;
                case "icon":
                    info.setIcon(resultColumns[i]);
                    break;
                case "buildNo":
                    info.setBuildNo(resultColumns[i]);
                    break;
                case "version":
                    info.setVersion(resultColumns[i]);
                    break;
                case "summary":
                    info.setSummary(resultColumns[i]);
                    break;
                case "releaseNote":
                    info.setReleaseNote(resultColumns[i]);
                    break;
                case "modifiedTime":
                    info.setModifiedTime(resultColumns[i]);
                    break;
                case "size":
                    info.setSize(Integer.parseInt(resultColumns[i]));
                    break;
                case "bundle":
                    info.setBundle(resultColumns[i]);
                    break;
                case "seq":
                    info.setSeq(Integer.parseInt(resultColumns[i]));
                    break;
                case "autoDownload":
                    // Booleans are stored as integers: "0" maps to false and any other number,
                    // such as "1", maps to true.
                    info.setAutoDownload(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "autoUpdate":
                    info.setAutoUpdate(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "hidden":
                    info.setHidden(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "displayType":
                    info.setDisplayType(Integer.parseInt(resultColumns[i]));
                    break;
                case "categoryName":
                    info.setCategoryName(resultColumns[i]);
                    break;
                case "oldBuildNo":
                    info.setOldBuildNo(resultColumns[i]);
                    break;
                case "oldVersion":
                    info.setOldVersion(resultColumns[i]);
                    break;
                case "isFavorite":
                    info.setFavorite(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "state":
                    info.setState(Integer.parseInt(resultColumns[i]));
                    break;
                case "deprecated":
                    info.setDeprecated(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "taskCountUrl":
                    info.setTaskCountUrl(resultColumns[i]);
                    break;
                // The table's sort column feeds setOrder; it is also the second sort key in
                // queryForEffective.
                case "sort":
                    info.setOrder(Integer.parseInt(resultColumns[i]));
                    break;
                case "frequent":
                    info.setFrequent(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "cornerPicAvailable":
                    info.setCornerPicAvailable(Integer.parseInt(resultColumns[i]) != 0);
                    break;
                case "cornerPic":
                    info.setCornerPic(resultColumns[i]);
                    break;
                case "modType":
                    info.setModType(Integer.parseInt(resultColumns[i]));
                    break;
                case "foreignUrl":
                    info.setForeignUrl(resultColumns[i]);
                    break;
                case "androidPackage":
                    info.setAndroidPackage(resultColumns[i]);
                    break;
                case "taskCount":
                    info.setTaskCount(Integer.parseInt(resultColumns[i]));
                    break;
                // This is the category alias from the joined CategoryTable, carried in the arg2
                // slot.
                case "categoryAlias":
                    info.setArg2(resultColumns[i]);
                    break;
                // Other columns, including any the model does not map, are ignored.
                default:
                    break;
            }
        }

        return info;
    }
}
