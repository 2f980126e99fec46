package com.calrefen.pinhuo.bean;

/**
 * 本地库实体的基类；键由各子类自己的 @Id 字段给出，这里不另加列。
 */
public abstract class EntityBase {
}
