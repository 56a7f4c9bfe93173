/*
 * Plain holder for one menu entry: a display name and an image identifier, set and read through
 * accessors.
 */
package com.app.yulin.entity;

/**
 * 菜单项：显示名称与图标标识
 */
public class MenuInfo {

    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
