/*
 * register builds JavaMail host and port properties for IMAP and IMAPS from a ServerInfo and
 * caches them by server name, replacing any earlier entry, and getProperties reads that cache.
 * Both methods are synchronized on the class, so background loaders don't race on the shared map.
 */
package com.elnoren.email.utils;

import com.elnoren.email.bean.ServerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Session properties of each mail server an account was loaded for: its IMAP ports.
 */
public class ServerProperties {
    private static final Map<String, Properties> servers = new HashMap<String, Properties>();

    public static synchronized Properties register(ServerInfo info) {
        Properties props = new Properties();
        props.put("mail.imap.host", info.getServerName());
        props.put("mail.imap.port", String.valueOf(info.getImapPort()));
        props.put("mail.imaps.host", info.getServerName());
        props.put("mail.imaps.port", String.valueOf(info.getImapsPort()));
        servers.put(info.getServerName(), props);
        return props;
    }

    public static synchronized Properties getProperties(String serverName) {
        Properties props = servers.get(serverName);
        // An unknown server gets a new empty Properties rather than null, and that empty object is
        // not cached.
        return props != null ? props : new Properties();
    }
}
