/*
 * Gives every controller that extends it a String[] binder that keeps each incoming value whole,
 * so "a,b" binds as one element.
 */
package eu.bratavex.controllers;

import org.springframework.beans.propertyeditors.StringArrayPropertyEditor;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public class EntityController {
  @InitBinder
  public void initBinder(WebDataBinder binder) {
    binder.registerCustomEditor(
      String[].class, new StringArrayPropertyEditor(null));
  }
}
