package com.elnoren.mobile.chat.ui;

/**
 * The members who have not read the message, to pick whom to remind (search type 33).
 */
public class UnreadRemindFragment extends ReadUsersFragment {
}
