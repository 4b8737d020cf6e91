package host;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

/**
 * The mail server for a run of the start command: a GreenMail IMAP and IMAPS server on 127.0.0.1
 * with one user and a mail in the inbox for each subject given. Runs until killed. Usage:
 *   java -cp ... host.MailHost IMAP_PORT IMAPS_PORT USER PASSWORD [SUBJECT ...]
 * The app's account page then takes "localhost" and the two ports. IMAPS shows the backend
 * stand-in's CA certificate (target/host/ca.p12), which the start's trust store holds.
 */
public final class MailHost {
    public static void main(String[] args) throws Exception {
        useStandInCertificate();
        GreenMail mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(Integer.parseInt(args[0]), "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(Integer.parseInt(args[1]), "127.0.0.1", ServerSetup.PROTOCOL_IMAPS) });
        mail.start();
        GreenMailUser user = mail.setUser(args[2], args[2], args[3]);
        for (int i = 4; i < args.length; i++) {
            MimeMessage message = GreenMailUtil.createTextEmail(args[2], "sender@mail.example", args[i], "body of " + args[i], mail.getImap().getServerSetup());
            user.deliver(message);
        }
        System.out.println("mail server up: imap " + args[0] + ", imaps " + args[1] + ", user " + args[2]);
        Thread.currentThread().join();
    }

    /** GreenMail's IMAPS takes the stand-in CA's key store, made by Backend.start, as its own. */
    public static void useStandInCertificate() throws Exception {
        Backend.start();
        System.setProperty("greenmail.tls.keystore.file", java.nio.file.Paths.get(System.getProperty("host.dir", "target/host"), "ca.p12").toAbsolutePath().toString());
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        System.setProperty("greenmail.tls.key.password", "changeit");
    }
}
