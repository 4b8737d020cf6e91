// Part of the plain stand-in for the Hyphenate IM SDK (not served here): a file shared in a group.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
