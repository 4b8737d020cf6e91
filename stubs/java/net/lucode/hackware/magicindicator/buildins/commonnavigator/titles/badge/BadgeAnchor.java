package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/**
 * Stand-in for MagicIndicator's badge anchors (not served).
 */
public enum BadgeAnchor {
    CONTENT_RIGHT, CONTENT_TOP
}
