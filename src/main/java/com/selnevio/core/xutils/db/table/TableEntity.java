/*
 * Reads an entity class by reflection once, in its constructor: the table name from @Table, which
 * the class must carry, and each non-static @Column field of the class and its superclasses, made
 * accessible and mapped by column name. The getters then only hand back this state; getIdName and
 * isAutoId need an id column to have been found.
 */
package com.selnevio.core.xutils.db.table;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table of an entity class: its name and its columns (fields marked {@link Column}).
 * Its string form is the table name.
 */
public class TableEntity<T> {
    private final Class<T> type;
    private final String name;
    private final LinkedHashMap<String, Field> columnMap = new LinkedHashMap<>();
    private Field id;

    public TableEntity(Class<T> type) {
        this.type = type;
        this.name = type.getAnnotation(Table.class).name();
        // Subclass fields are read first. If a superclass repeats a column name, its field
        // replaces the mapping but keeps the first position, and the id found last, the one
        // nearest Object, wins.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    columnMap.put(column.name(), f);
                    if (column.isId()) {
                        id = f;
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public Class<T> getEntityType() {
        return type;
    }

    public Map<String, Field> getColumnMap() {
        return columnMap;
    }

    public Field getId() {
        return id;
    }

    public String getIdName() {
        return id.getAnnotation(Column.class).name();
    }

    public boolean isAutoId() {
        return id.getAnnotation(Column.class).autoGen();
    }

    @Override
    public String toString() {
        return name;
    }
}
