/*
 * One row of the task list, holding either a TaskGroup or a ClassTask, with itemType telling which
 * one to read. Nothing ties the type to the filled field, so callers set them together.
 */
package com.elnoren.mobile.fanya;

/**
 * A row of the class task list: a task group for now.
 */
public class ClassTaskItem {

    /**
     * Values of itemType. A new item starts as 0, ITEM_TYPE_TASK.
     */
    public static final int ITEM_TYPE_TASK = 0;
    public static final int ITEM_TYPE_TASK_GROUP = 1;

    private int itemType;
    private TaskGroup taskGroup;
    private ClassTask classTask;

    public int getItemType() {
        return itemType;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }
}
