/*
 * Marks a field with a view id to be looked up at run time; the annotation is kept for reflection.
 */
package com.eltaro.app.user.widget.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject
{
    /**
     * 优先按id寻找View
     * 
     * @return
     */
    public int id();

}
