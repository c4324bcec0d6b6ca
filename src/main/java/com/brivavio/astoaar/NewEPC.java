package com.brivavio.astoaar;

/**
 * A tag record of the module's own, the element type of its second pair of tag lists.
 */
public class NewEPC {
}
