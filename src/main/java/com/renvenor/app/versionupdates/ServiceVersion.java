package com.renvenor.app.versionupdates;

/**
 * A server service (see WebServiceId) and the version of its data.
 */
public class ServiceVersion {
    private long id;
    private String name;
    private long version;

    public ServiceVersion(long id, String name, long version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
