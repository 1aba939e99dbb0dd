package com.ixnovel.huijiayou.entity;

/**
 * 油站品牌
 */
public class SiteEntity extends NamedEntity {
}
