package com.lantelio.jintegra;

/** Is told of the objects that are no longer referenced. */
interface Unreferenced {
    void objectUnreferenced(Object object);
}
