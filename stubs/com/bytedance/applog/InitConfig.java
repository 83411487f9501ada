// Stand-in for the ad attribution SDK's start settings.
package com.bytedance.applog;

/**
 * Only records settings for toString's log line; of them, AppLog.init acts on autoStart alone.
 */
public class InitConfig {
    final String appId;
    final String channel;
    int uriConfig;
    boolean enablePlay;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setEnablePlay(boolean enablePlay) { this.enablePlay = enablePlay; }
    public void setAbEnable(boolean abEnable) { this.abEnable = abEnable; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " enablePlay=" + enablePlay
                + " abEnable=" + abEnable + " autoStart=" + autoStart;
    }
}
