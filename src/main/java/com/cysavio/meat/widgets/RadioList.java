package com.cysavio.meat.widgets;

/**
 * Radio-button variant of SelectList; all behaviour is inherited from SelectList.
 */
public class RadioList extends SelectList {
}
