/*
 * Push server endpoint URLs, each built by appending a path to GalvanoConfig.getPushServer(). They
 * are computed once, when this class is first initialized, so a later change to the server is not
 * picked up.
 */
package com.galvano.platform.push;

import com.galvano.platform.GalvanoConfig;

class GalvanoPushAPI {
    static final String GALVANO_PUSH_SETTING_API = GalvanoConfig.getPushServer() + "/token/setting.json";
    static final String GALVANO_PUSH_LOGOUT_API = GalvanoConfig.getPushServer() + "/token/logout.json";
    static final String GALVANO_PUSH_ON_API = GalvanoConfig.getPushServer() + "/token/alarmOn.json";
    static final String GALVANO_PUSH_OFF_API = GalvanoConfig.getPushServer() + "/token/alarmOff.json";
    static final String GALVANO_PUSH_EACH_SEND_API = GalvanoConfig.getPushServer() + "/msg/insert.json";

}
