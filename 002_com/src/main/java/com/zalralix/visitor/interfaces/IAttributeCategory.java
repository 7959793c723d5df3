package com.zalralix.visitor.interfaces;

/// Interface class to AttributeCategory content object.
public interface IAttributeCategory extends IPersistentNamedObject {
}
