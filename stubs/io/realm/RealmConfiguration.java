// Stands in for Realm's runtime: names the in-memory store and finds its module's mediator by name, as Realm does.
package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.lang.reflect.Constructor;

public class RealmConfiguration {
    final String name;
    private final Object module;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        module = builder.module;
    }

    /**
     * The mediator of a @RealmModule class M is the class io.realm.MMediator.
     */
    RealmProxyMediator createMediator() {
        String mediatorName = "io.realm." + module.getClass().getSimpleName() + "Mediator";
        try {
            Constructor<?> constructor = Class.forName(mediatorName).getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            return (RealmProxyMediator) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create the mediator " + mediatorName, e);
        }
    }

    /**
     * The store lives in memory and starts empty, so there is no file to compact and no older
     * schema to migrate: those settings are accepted and not used.
     */
    public static class Builder {
        private String name = "default.realm";
        private Object module;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder addModule(Object module) {
            this.module = module;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
