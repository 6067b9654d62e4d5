package com.calvalin.android.personas.data.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ClassDefinition.
 */
public class ClassDefinition {

  /** The clazz. */
  private Class<?> clazz;

  /** The fields. */
  private List<Field> fields;

  /**
   * Instantiates a new class definition.
   * 
   * @param clazz
   *          the clazz
   */
  public ClassDefinition(Class<?> clazz) {
    this.setClazz(clazz);
    this.fields = new ArrayList<Field>();
    // Walks up to and including Object, whose getSuperclass() is null. Subclass fields come first,
    // so a hidden superclass field of the same name follows the subclass field.
    while (clazz != null) {
      this.build(clazz);
      clazz = clazz.getSuperclass();
    }
  }

  /**
   * Adds the declared fields of the given class, made accessible.
   * 
   * @param clazz
   *          the clazz
   */
  private void build(Class<?> clazz) {

    java.lang.reflect.Field[] declaredFields = clazz.getDeclaredFields();
    for (java.lang.reflect.Field field : declaredFields) {
      // Makes private fields readable and writable. Static and synthetic fields are included too.
      field.setAccessible(true);
      fields.add(field);
    }

  }

  /**
   * Gets the fields.
   * 
   * @return the fields
   */
  public List<Field> getFields() {
    // Returns the internal list, not a copy.
    return fields;
  }

  /**
   * Gets the clazz.
   * 
   * @return the clazz
   */
  public Class<?> getClazz() {
    return clazz;
  }

  /**
   * Sets the clazz.
   * 
   * @param clazz
   *          the new clazz
   */
  private void setClazz(Class<?> clazz) {
    this.clazz = clazz;
  }

}
