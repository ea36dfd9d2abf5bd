package com.lantelio.jintegra;

/** Marks the classes that InternalInstanciator hands the RPC protocol values to. */
interface D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
