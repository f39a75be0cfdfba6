package com.branoro.activity;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.service.ConnectService;
import com.branoro.start.AppTestSupport;

/** The app started to its main screen with the organisation sync it starts there run to its end. */
final class SyncedStart {
    private SyncedStart() {
    }

    static MainActivity toMain(String user, String password) throws Exception {
        AppTestSupport.serveDownloads();
        MainActivity main = AppTestSupport.startToMain(user, password);
        for (int i = 0; i < 100 && OrganizationUserDao.getInstance().queryForId(user) == null; i++) {
            AppTestSupport.runStartedServices(ConnectService.class);
            AppTestSupport.settle(200);
        }
        return main;
    }
}
