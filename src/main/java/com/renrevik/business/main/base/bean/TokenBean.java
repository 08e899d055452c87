/*
 * An empty class: it declares no fields or methods of its own.
 */
package com.renrevik.business.main.base.bean;

public class TokenBean {
}
