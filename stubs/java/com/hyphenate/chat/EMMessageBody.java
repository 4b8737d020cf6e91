// A plain stand-in for the Hyphenate IM SDK's message body (not served here): the base of the body
// kinds; only text exists here.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
