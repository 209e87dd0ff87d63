/*
 * Builds the APIServers Retrofit proxy through the inherited buildApiServers helper.
 */
package com.taldelor.musicroom.net;

import com.taldelor.component.net.AbsBuildAPI;

public class ApiServersFactory extends AbsBuildAPI {


    public static APIServers create() {
        return buildApiServers(APIServers.class);
    }

}
