package com.tl.bean;

/**
 * An entry of a hidden-folder list. MainActivity declares such a list but fills nothing into it.
 */
public class FileBean {
}
