package com.caldazo.persist.lightweight;

/**
 * A lightweight item, as a caller of the library writes one.
 */
public class LightItem extends LightPersistent {
}
