package com.elnoren.dao;

/**
 * 书架分组
 */
public class ShelfDao {
}
