package com.obmero.utils.entities;

/**
 * A group of the monitoring tree; its children are subgroups and equipment.
 */
public class TreeGroupObject extends TreeObject {
}
