package com.lantelio.ocxhost;

import com.lantelio.jintegra.AutomationException;

import java.io.IOException;

/** The ActiveX control container: it creates a control of a class and shows, places and copies its window. */
public interface IContainer {
    Object create(String className) throws IOException, AutomationException;

    void setVisible(boolean visible) throws IOException, AutomationException;

    void move(int left, int top, int width, int height) throws IOException, AutomationException;

    IContainer newContainer() throws IOException, AutomationException;
}
