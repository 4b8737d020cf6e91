/*
 * Performs IMAP mailbox operations for the account held in AppState: creating, renaming and
 * deleting folders, setting and clearing message flags, moving messages, listing UIDs and wrapping
 * fetched messages in MailParser objects. Every public instance method gets a fresh store from the
 * session chosen at construction. It connects with account credentials read from AppState at call
 * time, opens the folder it needs and does its work, so no connection is shared between calls.
 * Messages are addressed either by sequence number or, in the ByUid variants, by IMAP UID. Folder
 * operations report failures after connecting through a FolderCallback, while the other methods
 * let exceptions propagate.
 */
package com.elnoren.email.service;

import android.content.Context;

import com.elnoren.email.bean.UIDInfo;
import com.elnoren.email.common.AppState;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.enums.FolderOption;
import com.elnoren.email.enums.MailboxType;
import com.elnoren.email.utils.FolderCallback;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.ServerProperties;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.mail.UIDFolder;
import javax.mail.event.FolderEvent;
import javax.mail.event.FolderListener;
import javax.mail.internet.MimeMessage;
import javax.mail.search.FlagTerm;

/**
 * Holds one JavaMail Session per instance; instances are not cached, so each getInstance call runs
 * the session selection again against the current AppState.
 */
public class MailHelper {
    private static final String TAG = "d";

    /**
     * Left null when AppState.session is null, so an instance must only be used when it was built
     * while a shared session existed.
     */
    private Session session;

    /**
     * Returns a new helper on every call rather than a shared one; the constructor does not read
     * the context argument.
     */
    public static MailHelper getInstance(Context context) {
        return new MailHelper(context);
    }

    private MailHelper(Context context) {
        if (AppState.session == null) {
            return;
        }
        // Accounts whose login name contains the OUTLOOK text get their own Session, built from
        // the server's properties and an authenticator holding the account's login and password;
        // all other accounts reuse the shared AppState session.
        if (AppState.mailAccount.getLoginName().contains(MailboxType.OUTLOOK.toString())) {
            session = Session.getInstance(ServerProperties.getProperties(AppState.mailAccount.getServerName()),
                    new LoginAuthenticator(AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword()));
        } else {
            session = AppState.session;
        }
    }

    /**
     * Looks up one message by UID in a read-only folder and wraps it with its UID as text. The
     * store connects to the mailAccount server but with the loginAccount name and password. Lookup
     * errors other than a closed store are turned into null by getMessageByUid, and a null message
     * makes the method close the folder and store and return null.
     */
    public MailParser fetchMailByUid(String folder, long msgUid) throws Exception {
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.loginAccount.getLoginName(), AppState.loginAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folder);
        // 只读模式
        imapFolder.open(Folder.READ_ONLY);

        // 通过uid获取对应邮件
        MimeMessage message = (MimeMessage) getMessageByUid(msgUid, imapFolder);
        if (message == null) {
            imapFolder.close(true);
            imapStore.close();
            return null;
        }
        // 获取message对应的uid
        String uid = Long.toString(imapFolder.getUID(message));
        // 封装成mailparser返回
        MailParser mailParser = new MailParser(message, uid);
        return mailParser;
    }

    /**
     * Creates a folder under the root of an imaps store. The listener is registered before create
     * so that events for this folder object reach the callback. A false result from create and any
     * exception inside the try both lead to onFailure with the CREATE type. Connection errors from
     * store.connect are thrown to the caller instead.
     */
    public void createFolder(final String folderName, final FolderCallback callback) throws MessagingException {
        Store store = session.getStore("imaps");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // Folders are resolved from the store's root, so folderName is taken as a path from the
        // top.
        Folder folder1 = store.getDefaultFolder();
        try {
            Folder folder = folder1.getFolder(folderName);
            folder.addFolderListener(new FolderListener() {
                public void folderDeleted(FolderEvent folderEvent) {
                    if (callback != null) {
                        callback.onFolderDeleted(folderName);
                    }
                }

                public void folderCreated(FolderEvent folderEvent) {
                    if (callback != null) {
                        callback.onFolderCreated(folderName);
                    }
                }

                public void folderRenamed(FolderEvent folderEvent) {

                }
            });
            // HOLDS_MESSAGES asks for a folder that stores mail; a false result is treated as
            // failure below.
            boolean res = folder.create(Folder.HOLDS_MESSAGES);
            if (!res && callback != null) {
                callback.onFailure(FolderOption.CREATE.getType());
            }
            System.out.println("MailHelper create folder " + res);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(FolderOption.CREATE.getType());
            }
        } finally {
            // Closing in finally releases the connection whether create succeeded, returned false
            // or threw.
            store.close();
        }

    }
    /**
     * Renames a folder under the root to newName. Only the rename event is forwarded, and the
     * callback gets both the old and the new name. As in createFolder, a false result or an
     * exception inside the try becomes onFailure with the RENAME type, and the store is closed in
     * finally.
     */
    public void renameFolder(final String oldName, final String newName, final FolderCallback callback) throws MessagingException {
        Store store = session.getStore("imaps");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folder1 = store.getDefaultFolder();
        try {
            Folder folder = folder1.getFolder(oldName);
            folder.addFolderListener(new FolderListener() {
                public void folderDeleted(FolderEvent folderEvent) {
                }

                public void folderCreated(FolderEvent folderEvent) {
                }

                public void folderRenamed(FolderEvent folderEvent) {
                    if (callback != null) {
                        callback.onFolderRenamed(oldName, newName);
                    }
                }
            });
            // The target name is resolved from the same root as oldName; it does not need to exist
            // yet.
            final Folder newFolder = folder1.getFolder(newName);
            boolean res = folder.renameTo(newFolder);
            if (!res && callback != null) {
                callback.onFailure(FolderOption.RENAME.getType());
            }
            System.out.println("MailHelper rename folder " + res);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(FolderOption.RENAME.getType());
            }
        } finally {
            store.close();
        }
    }
    /**
     * Deletes the named folder; delete(true) is recursive, so subfolders go with it.
     * deleteConstantly does not change what is sent to the server. It only picks which failure
     * type is passed to onFailure: DELETE_LOCAL when true, DELETE when false.
     */
    public void deleteFolder(final String folderName, final FolderCallback callback, final boolean deleteConstantly) throws MessagingException {
        Store store = session.getStore("imaps");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folder = store.getDefaultFolder();
        try {
            Folder deletedFolder = folder.getFolder(folderName);
            deletedFolder.addFolderListener(new FolderListener() {
                public void folderDeleted(FolderEvent folderEvent) {
                    if (callback != null) {
                        callback.onFolderDeleted(folderName);
                    }
                }

                public void folderCreated(FolderEvent folderEvent) {
                }

                public void folderRenamed(FolderEvent folderEvent) {
                }
            });
            // A false return reports failure through the same type choice as the exception path
            // below.
            boolean res = deletedFolder.delete(true);
            System.out.println("MailHelper delete folder " + res);
            if (!res && callback != null) {
                if (deleteConstantly) {
                    callback.onFailure(FolderOption.DELETE_LOCAL.getType());
                } else {
                    callback.onFailure(FolderOption.DELETE.getType());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                if (deleteConstantly) {
                    callback.onFailure(FolderOption.DELETE_LOCAL.getType());
                } else {
                    callback.onFailure(FolderOption.DELETE.getType());
                }
            }
        } finally {
            store.close();
        }
    }

    /**
     * Sets the given flag on the message at a 1-based sequence number. Sequence numbers shift when
     * messages are expunged, so a number taken before an expunge may point at a different message;
     * the ByUid variant avoids that. Closing with true also expunges every message in the folder
     * already marked DELETED, so passing DELETED here removes the message at close.
     */
    public void setMessageFlag(String folder, int msgNumber, Flags.Flag flag) throws MessagingException {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folderNew = store.getFolder(folder);
        folderNew.open(Folder.READ_WRITE);
        Message message = folderNew.getMessage(msgNumber);
        if (message != null) {
            message.setFlag(flag, true);
        }
        folderNew.close(true);
        store.close();
    }

    /**
     * UID variant of setMessageFlag. An unknown UID gives a null message, and the folder is closed
     * without changes to that message; close(true) still expunges messages flagged DELETED.
     */
    public void setMessageFlagByUid(String folder, long msgUid, Flags.Flag flag) throws MessagingException {
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folder);
        // 读写模式
        imapFolder.open(Folder.READ_WRITE);
        // 通过uid拿文件夹里的邮件
        Message message = imapFolder.getMessageByUID(msgUid);
        if (message != null) {
            message.setFlag(flag, true);
        }
        imapFolder.close(true);
        imapStore.close();
    }

    /**
     * 通过imap批量更新邮件的flag
     * 
     * @param folder 邮件所在文件夹
     * @param msgNums 邮件序列号列表
     * @param flag 要改动的flag
     * @throws MessagingException
     */
    public void setMessagesFlag(String folder, int[] msgNums, Flags.Flag flag) throws MessagingException {
        // Resolves all sequence numbers at once and sets the flag to true on each message; this
        // method cannot clear a flag. Example: msgNums {2, 5} with Flag.SEEN marks messages 2 and
        // 5 as read.
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folderNew = store.getFolder(folder);
        folderNew.open(Folder.READ_WRITE);
        Message[] messages = folderNew.getMessages(msgNums);
        for (Message message : messages) {
            message.setFlag(flag, true);
        }
        folderNew.close(true);
        store.close();
    }

    /**
     * 通过imap批量更新邮件的flag
     * 
     * @param folder 邮件所在文件夹
     * @param msgUids 邮件uid列表
     * @param flag 要改动的flag
     * @throws MessagingException
     */
    public void setMessagesFlagByUid(String folder, long[] msgUids, Flags.Flag flag) throws MessagingException {
        // UIDs that no longer exist come back as null entries and are dropped by nonNull, so the
        // flag is set only on messages still present. An array of unknown UIDs changes nothing,
        // but the folder is still opened and closed.
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folder);
        // 读写模式
        imapFolder.open(Folder.READ_WRITE);
        // 通过uid数组拿邮件数组
        Message[] messages = nonNull(imapFolder.getMessagesByUID(msgUids));
        for (Message message : messages) {
            message.setFlag(flag, true);
        }
        imapFolder.close(true);
        imapStore.close();
    }

    /**
     * Clears SEEN on one message by sequence number so it shows as unread; the flag is written
     * only when it is currently set.
     */
    public void markUnread(String folder, int msgNum) throws MessagingException {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folderNew = store.getFolder(folder);
        folderNew.open(Folder.READ_WRITE);
        Message message = folderNew.getMessage(msgNum);
        if (message.getFlags().contains(Flags.Flag.SEEN)) {
            message.setFlag(Flags.Flag.SEEN, false);
        }
        folderNew.close(true);
        store.close();
    }

    /**
     * Same as markUnread but addressed by UID; a null message, meaning the UID is unknown in this
     * folder, is skipped.
     */
    public void markUnreadByUid(String folder, long msgUid) throws MessagingException {
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folder);
        // 读写模式
        imapFolder.open(Folder.READ_WRITE);
        // 通过uid拿邮件
        Message message = imapFolder.getMessageByUID(msgUid);
        if (message != null && message.getFlags().contains(Flags.Flag.SEEN)) {
            message.setFlag(Flags.Flag.SEEN, false);
        }
        imapFolder.close(true);
        imapStore.close();
    }

    /**
     * Clears the FLAGGED mark on the message at the given sequence number, writing only when the
     * mark is set.
     */
    public void unflagMessage(String folder, int msgNum) throws MessagingException {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder folderNew = store.getFolder(folder);
        folderNew.open(Folder.READ_WRITE);
        Message message = folderNew.getMessage(msgNum);
        if (message.getFlags().contains(Flags.Flag.FLAGGED)) {
            message.setFlag(Flags.Flag.FLAGGED, false);
        }
        folderNew.close(true);
        store.close();
    }

    /**
     * UID counterpart of unflagMessage; an unknown UID leaves the folder's messages unchanged.
     */
    public void unflagMessageByUid(String folder, long msgUid) throws MessagingException {
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folder);
        imapFolder.open(Folder.READ_WRITE);
        Message message = imapFolder.getMessageByUID(msgUid);
        if (message != null && message.getFlags().contains(Flags.Flag.FLAGGED)) {
            message.setFlag(Flags.Flag.FLAGGED, false);
        }
        imapFolder.close(true);
        imapStore.close();
    }


    /**
     * Copies the non-null entries into a new array in their original order, e.g. [m1, null, m3]
     * becomes [m1, m3]. getMessagesByUID(long[]) marks missing UIDs with null entries, and callers
     * pass the result to loops and bulk calls that act on each entry. A null input array throws
     * NullPointerException in the loop.
     */
    private static Message[] nonNull(Message[] messages) {
        List<Message> found = new ArrayList<Message>();
        for (Message message : messages) {
            if (message != null) {
                found.add(message);
            }
        }
        return found.toArray(new Message[0]);
    }

    // 通过uid获取邮件，除连接关闭外的异常均返回null
    private Message getMessageByUid(long uid, IMAPFolder imapFolder) throws StoreClosedException {
        // A closed store is rethrown so the caller can tell a lost connection from a missing
        // message, which getMessageByUID itself reports as null.
        try {
            return imapFolder.getMessageByUID(uid);
        } catch (StoreClosedException sce) {
            throw sce;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 移动单个邮件到其他文件夹
     * 
     * @param from
     * @param msgNum
     * @param to
     * @throws MessagingException
     */
    public void moveMessage(String from, int msgNum, String to) throws MessagingException {
        // Moves one message by sequence number. It copies the message to the target folder, marks
        // it DELETED in the source, and the message is removed when the source closes with
        // expunge. DELETED is set only after copyMessages returns, so a failed copy throws before
        // the original is touched. This variant uses the imaps store where most others use imap.
        // The target is opened only when it exists.
        Store store = session.getStore("imaps");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder fromFolder = store.getFolder(from);
        fromFolder.open(Folder.READ_WRITE);
        IMAPFolder toFolder = (IMAPFolder) store.getFolder(to);
        if (toFolder.exists()) {
            toFolder.open(Folder.READ_WRITE);
        }
        Message[] messages = fromFolder.getMessages(new int[] { msgNum });
        if (messages.length == 0) {
            fromFolder.close(true);
            store.close();
            return;
        }
        fromFolder.copyMessages(messages, toFolder);
        fromFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        fromFolder.close(true);
        store.close();
    }

    /**
     * 移动邮件到其他文件夹
     * 
     * @param from
     * @param msgUid
     * @param to
     * @throws MessagingException
     */
    public void moveMessageByUid(String from, long msgUid, String to) throws MessagingException {
        // UID variant of moveMessage. It stops early when the UID is unknown or the message has
        // already been expunged, closing the folder and store first, because copying an expunged
        // message would throw.
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder fromImapFolder = (IMAPFolder) imapStore.getFolder(from);
        // 读写模式
        fromImapFolder.open(Folder.READ_WRITE);
        IMAPFolder toImapFolder = (IMAPFolder) imapStore.getFolder(to);
        // 读写模式
        if (toImapFolder.exists()) {
            toImapFolder.open(Folder.READ_WRITE);
        }
        // 通过uid拿文件夹里的邮件
        Message message = fromImapFolder.getMessageByUID(msgUid);
        if (message == null || message.isExpunged()) {
            fromImapFolder.close(true);
            imapStore.close();
            return;
        }
        fromImapFolder.copyMessages(new Message[] { message }, toImapFolder);
        fromImapFolder.setFlags(new Message[] { message }, new Flags(Flags.Flag.DELETED), true);
        fromImapFolder.close(true);
        imapStore.close();
    }

    /**
     * Bulk move by sequence numbers. Unlike moveMessage, it opens the target without an exists
     * check, so a missing target makes open throw before anything is copied. An empty msgNums
     * array returns early after closing.
     */
    public void moveMessages(String from, int[] msgNums, String to) throws MessagingException {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        Folder fromFolder = store.getFolder(from);
        fromFolder.open(Folder.READ_WRITE);
        Folder toFolder = store.getFolder(to);
        toFolder.open(Folder.READ_WRITE);
        Message[] messages = fromFolder.getMessages(msgNums);
        if (messages.length == 0) {
            fromFolder.close(true);
            store.close();
            return;
        }
        fromFolder.copyMessages(messages, toFolder);
        fromFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        fromFolder.close(true);
        store.close();
    }

    /**
     * 批量移动邮件到其他文件夹
     * 
     * @param from
     * @param msgUids
     * @param to
     * @throws MessagingException
     */
    public void moveMessagesByUid(String from, long[] msgUids, String to) throws MessagingException {
        // Bulk move by UID. nonNull filters out unknown UIDs, and if none remain the method
        // returns without copying. Example: for UIDs {40, 41} where 41 no longer exists, only
        // message 40 is copied and marked deleted. The target is opened without an exists check,
        // as in moveMessages.
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        IMAPFolder fromImapFolder = (IMAPFolder) imapStore.getFolder(from);
        fromImapFolder.open(Folder.READ_WRITE);
        Folder toImapFolder = imapStore.getFolder(to);
        toImapFolder.open(Folder.READ_WRITE);
        // 通过uid拿文件夹里的邮件
        Message[] messages = nonNull(fromImapFolder.getMessagesByUID(msgUids));
        // 如果通过uid没拿到邮件，不用继续执行
        if (messages.length == 0) {
            fromImapFolder.close(true);
            imapStore.close();
            return;
        }
        fromImapFolder.copyMessages(messages, toImapFolder);
        fromImapFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        fromImapFolder.close(true);
        imapStore.close();
    }


    /**
     * Returns the UIDs of every message in the folder in sequence order, or an empty list for an
     * empty folder. Fetching with the UID profile loads all UIDs in one round trip, so the getUID
     * calls below are answered from that data. The folder is opened read-write and closed with
     * expunge, so messages already marked DELETED are removed as a side effect.
     */
    public List<Long> listUids(String folder) throws Exception {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        IMAPFolder from = (IMAPFolder) store.getFolder(folder);
        from.open(Folder.READ_WRITE);
        Message[] messages = from.getMessages();
        // 通过FetchProfile设置获取选项，这里一般只获取Uid就可以
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        from.fetch(messages, fp);
        List<Long> uids = new ArrayList<Long>();
        for (int i = 0; i < messages.length; i++) {
            long uid = from.getUID(messages[i]);
            uids.add(new Long(uid));
        }
        from.close(true);
        store.close();
        return uids;
    }

    /** The UIDs of the folder's mails not seen yet (the unread box). */
    public List<Long> listUnseenUids(String folder) throws Exception {
        // Unlike listUids, opens the folder read-only and closes it without expunging, so listing
        // leaves the folder unchanged.
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        IMAPFolder from = (IMAPFolder) store.getFolder(folder);
        from.open(Folder.READ_ONLY);
        List<Long> uids = new ArrayList<Long>();
        // FlagTerm with false matches messages that lack the flags in the set, here those without
        // SEEN; the search runs on the server.
        for (Message message : from.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))) {
            uids.add(from.getUID(message));
        }
        from.close(false);
        store.close();
        return uids;
    }

    /**
     * Like listUids but pairs each UID with the message's received date. Only UIDs are prefetched,
     * so getReceivedDate may go back to the server for each message. Closing with expunge has the
     * same side effect as in listUids.
     */
    public List<UIDInfo> listUidInfos(String folder) throws Exception {
        Store store = session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        IMAPFolder from = (IMAPFolder) store.getFolder(folder);
        from.open(Folder.READ_WRITE);
        Message[] messages = from.getMessages();
        // 通过FetchProfile设置获取选项，这里一般只获取Uid就可以
        FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        from.fetch(messages, fp);
        List<UIDInfo> uidInfos = new ArrayList<UIDInfo>();
        for (int i = 0; i < messages.length; i++) {
            Message message = messages[i];
            long uid = from.getUID(message);
            UIDInfo uidInfo = new UIDInfo();
            uidInfo.setMsgUid(uid);
            uidInfo.setDate(message.getReceivedDate());
            uidInfos.add(uidInfo);
        }
        from.close(true);
        store.close();
        return uidInfos;
    }

    /**
     * Fetches envelopes for the given UIDs and returns one MailParser per UID that still exists,
     * in the order of uids. It returns null when the folder is empty, when connecting or opening
     * fails (the exception is swallowed before the list is created), or when the envelope fetch
     * fails. It returns an empty list when no UID matched. Outlook accounts connect with the
     * loginAccount credentials and no host.
     */
    public List<MailParser> fetchMailsByUid(String folderName, long[] uids) {
        List<MailParser> mailParsers = null;
        Message[] messages = new Message[] {};
        IMAPFolder folder = null;
        IMAPStore imapStore = null;
        // 如果为outlook => use login to get imap store to get the message at the moment
        boolean isOutlook = AppState.mailAccount.getLoginName().contains(MailboxType.OUTLOOK.toString());
        try {
            if (isOutlook) {
                imapStore = (IMAPStore) session.getStore("imap");
                // connect(user, password) takes the host from the session properties, which for
                // these accounts come from ServerProperties in the constructor.
                imapStore.connect(AppState.loginAccount.getLoginName(), AppState.loginAccount.getPassword());
                folder = (IMAPFolder) imapStore.getFolder(folderName);
            } else {
                imapStore = (IMAPStore) session.getStore("imap");
                imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
                folder = (IMAPFolder) imapStore.getFolder(folderName);
            }
            folder.open(Folder.READ_ONLY);
            if (folder.getMessageCount() == 0) {
                folder.close(false);
                imapStore.close();
                return null;
            }
            if (isOutlook) {
                mailParsers = new ArrayList<MailParser>();
            } else {
                mailParsers = new ArrayList<MailParser>();
            }
            // Entries of the returned array line up with uids by index, with null for UIDs not in
            // the folder; the loop below relies on that to pair each message with its UID.
            messages = getMessagesByUid(uids, folder);
        } catch (Exception e) {
        }
        // The logged count includes null entries for unknown UIDs.
        MailLog.i(TAG, "getServerMsgSize=== " + messages.length);
        if (messages != null && messages.length > 0) {
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            try {
                // Envelope data for all found messages is loaded in one request. Nulls are
                // stripped only for the fetch, and the loop keeps the full array so index i still
                // matches uids[i]. Example: uids {10, 11, 12} with 11 gone gives [m10, null, m12],
                // and parsers are built for "10" and "12".
                folder.fetch(nonNull(messages), fp);
                MimeMessage message = null;
                for (int i = 0; i < messages.length; i++) {
                    message = (MimeMessage) messages[i];
                    if (message == null) {
                        continue;
                    }
                    String uid = Long.toString(uids[i]);
                    mailParsers.add(new MailParser(message, uid));
                }
            } catch (MessagingException e) {
                MailLog.e(TAG, "Fetching mails failed: " + e.getMessage());
                // A fetch failure discards any parsers already built, so the caller gets null
                // rather than a partial list.
                mailParsers = null;
            }
        }
        return mailParsers;
    }

    /**
     * 根据uid批量获取邮件
     * 
     * @param uids 邮件uid数组
     * @param imapFolder
     * @return
     * @throws StoreClosedException
     */
    private Message[] getMessagesByUid(long[] uids, IMAPFolder imapFolder) throws StoreClosedException {

        // Rethrows a closed-store error and turns any other failure into an empty array, so
        // callers see nothing found rather than an exception.
        Message[] messages = new Message[] {};
        try {
            messages = imapFolder.getMessagesByUID(uids);
        } catch (StoreClosedException sce) {
            throw sce;
        } catch (Exception e) {
        }
        return messages;
    }


    /**
     * Returns 0 when the UID cannot be read for any reason other than a closed store; IMAP UIDs
     * are non-zero, so 0 cannot be mistaken for a real UID.
     */
    private long getUid(Message message, IMAPFolder imapFolder) throws StoreClosedException {
        try {
            return imapFolder.getUID(message);
        } catch (StoreClosedException sce) {
            throw sce;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 根据uid范围获取邮件
     * 
     * @param startUid 开始uid
     * @param endUid 结束uid
     * @param imapFolder
     * @return
     * @throws StoreClosedException
     */
    private Message[] getMessagesByUidRange(long startUid, long endUid, IMAPFolder imapFolder) throws StoreClosedException {
        // Both bounds are inclusive, and UIDFolder.LASTUID as endUid reaches the newest message. A
        // closed store is rethrown; other messaging errors are logged and, like any other
        // exception, give an empty array.
        Message[] messages = new Message[] {};
        try {
            messages = imapFolder.getMessagesByUID(startUid, endUid);
        } catch (StoreClosedException sce) {
            throw sce;
        } catch (MessagingException e) {
            MailLog.e("The messages could not be fetched from the server.", e.getMessage());
        } catch (Exception e) {
        }
        return messages;
    }

    /**
     * Get the mail structure but without mail content
     */
    public MailParser fetchMailStructureByUid(String folderName, long msgUid) throws Exception {
        // Loads one message by UID and prefetches CONTENT_INFO, which covers content type,
        // disposition and size, and for IMAP the body structure, without the bodies themselves.
        // The MailParser receives an empty string instead of the message's UID, so callers that
        // need the UID must keep the msgUid they passed in. An unknown UID closes everything and
        // returns null.
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folderName);
        // 只读模式
        imapFolder.open(Folder.READ_ONLY);
        // 通过uid获取对应邮件
        Message message = imapFolder.getMessageByUID(msgUid);
        if (message == null) {
            imapFolder.close(true);
            imapStore.close();
            return null;
        }
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.CONTENT_INFO);
        Message[] msgs = new Message[] { message };
        imapFolder.fetch(msgs, fp);
        MimeMessage mimeMessage = (MimeMessage) msgs[0];
        String uid = "";
        // 封装成mailparser返回
        MailParser mailParser = new MailParser(mimeMessage, uid);
        return mailParser;
    }

    /**
     * Loads the messages for the given UIDs, dropping unknown ones, and prefetches their content
     * info in one request. It then wraps each message with its own UID read back from the folder.
     * The result follows the order of the found messages with gaps removed, so it can be shorter
     * than uids; if no UID matches, the list is empty.
     */
    public List<MailParser> fetchMailsWithContent(String folderName, long[] uids) throws Exception {
        List<MailParser> mailParsers = new ArrayList<MailParser>();
        IMAPStore imapStore = (IMAPStore) session.getStore("imap");
        imapStore.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());

        // 获取文件夹
        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(folderName);
        // 只读模式
        imapFolder.open(Folder.READ_ONLY);
        Message[] messages = nonNull(imapFolder.getMessagesByUID(uids));

        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.CONTENT_INFO);
        imapFolder.fetch(messages, fp);
        MailLog.i("receive_msg", "start---for");
        if (messages != null && messages.length > 0) {
            for (Message message : messages) {
                MimeMessage mimeMessage = (MimeMessage) message;
                // 获取message对应的uid
                String uid = Long.toString(imapFolder.getUID(message));
                // 封装成mailparser返回
                MailParser mailParser = new MailParser(mimeMessage, uid);
                MailLog.e(TAG, String.valueOf(mailParser.isReply()));
                mailParsers.add(mailParser);
            }
        }
        if (messages == null) {
            imapFolder.close(true);
            imapStore.close();
            return null;
        }
        return mailParsers;
    }


}
