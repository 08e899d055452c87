/*
 * An empty class: it declares no fields or methods of its own.
 */
package com.renrevik.business.main.base.bus;

public class ChatList {
}
