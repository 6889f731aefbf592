package com.elriza.entity;

/**
 * 个人资料(UserAddressActivity 只声明了此类型的字段)
 */
public class Personal {
}
