package com.ixnovel.huijiayou.entity;

/**
 * 油品
 */
public class GasolineType extends NamedEntity {
}
