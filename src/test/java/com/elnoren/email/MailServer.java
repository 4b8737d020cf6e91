package com.elnoren.email;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.ServerInfoDao;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.RuntimeEnvironment;

/**
 * A local GreenMail IMAP/IMAPS server with one user, stored in the app as a mail account. Its
 * IMAPS certificate is the backend stand-in's CA, which the JVM's trust store holds.
 */
public final class MailServer {
    public static final String USER = "ann@mail.test";
    public static final String PASSWORD = "secret";

    private MailServer() {
    }

    public static GreenMail start(String... subjects) throws Exception {
        host.MailHost.useStandInCertificate();
        GreenMail mail = new GreenMail(new com.icegreen.greenmail.util.ServerSetup[] {
                ServerSetupTest.IMAP.dynamicPort(), ServerSetupTest.IMAPS.dynamicPort(), ServerSetupTest.SMTP.dynamicPort() });
        mail.start();
        mail.setUser(USER, USER, PASSWORD);
        for (String subject : subjects) {
            GreenMailUtil.sendTextEmail(USER, "bob@mail.test", subject, "body of " + subject, mail.getSmtp().getServerSetup());
        }
        ServerInfo info = new ServerInfo();
        info.setLoginName(USER);
        info.setPassword(PASSWORD);
        info.setServerName("localhost");
        info.setImapPort(mail.getImap().getPort());
        info.setImapsPort(mail.getImaps().getPort());
        new ServerInfoDao(RuntimeEnvironment.getApplication()).save(info);
        return mail;
    }
}
