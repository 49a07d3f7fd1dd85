// Stands in for Realm's runtime: names the model classes of a module (its mediator is io.realm.<Module>Mediator).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes() default {};
}
