package com.elnoren.study.contacts.ui;

/**
 * The follow list of FollowersActivity, for the follow screens.
 */
public class AttentionMemberFragment extends FollowersActivity {
}
