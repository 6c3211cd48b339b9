/*
 * Carries one update-check result: a latest version name and code, a lowest version name and code,
 * a force-update flag, a channel string and a downway int. The class only stores values and
 * compares nothing. Each name string and its int code are set independently, so nothing keeps them
 * consistent.
 */
package com.quabemex.news.dianjing.bean;

public class UpdateInfoBean {
    private String lastversion;//最新版本
    /**
     * lowversioncode and lastversioncode are plain ints that default to 0, so a value that was
     * never set cannot be told apart from a real 0.
     */
    private int lowversioncode;
    private int lastversioncode;
    /**
     * forceup is an int rather than a boolean and reads as 0 when unset.
     */
    private int forceup;//是否强制更新
    private String lowversion;
    private String channel;
    private int downway;

    public String getLastversion() {
        return lastversion;
    }

    public void setLastversion(String lastversion) {
        this.lastversion = lastversion;
    }

    public int getLowversioncode() {
        return lowversioncode;
    }

    public void setLowversioncode(int lowversioncode) {
        this.lowversioncode = lowversioncode;
    }

    public int getLastversioncode() {
        return lastversioncode;
    }

    public void setLastversioncode(int lastversioncode) {
        this.lastversioncode = lastversioncode;
    }

    public int getForceup() {
        return forceup;
    }

    public void setForceup(int forceup) {
        this.forceup = forceup;
    }

    public String getLowversion() {
        return lowversion;
    }

    public void setLowversion(String lowversion) {
        this.lowversion = lowversion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getDownway() {
        return downway;
    }

    public void setDownway(int downway) {
        this.downway = downway;
    }
}
