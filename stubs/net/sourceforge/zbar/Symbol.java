// Stand-in for ZBar's Java binding: one decoded symbol (type and text).
package net.sourceforge.zbar;

public class Symbol {

    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
