package com.ixleria.resources;

/**
 * Marks the object that provides string managers (the resource manager is its own).
 */
public interface IStringManagerFactory {
}
