package com.lantelio.jintegra;

/** A requester of the RPC protocol values. */
final class RpcHeaderSource implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
