/*
 * Five lowercase constants naming notification targets.
 */
package com.mirodor.watchdogs2.utils.GoogleServices;

public enum NotificationTarget{
    map,
    ranking,
    profile,
    campaign,
    rewards;
}
