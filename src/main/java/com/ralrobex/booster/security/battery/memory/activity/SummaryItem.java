package com.ralrobex.booster.security.battery.memory.activity;

/**
 * One row of the clean summary: what and how much.
 */
final class SummaryItem {
    String name;
    String value;
}
