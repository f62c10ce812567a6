/*
 * Records a client package's name, version and class name, all fixed at construction. The
 * constructor is package-private, so only classes in this package can create instances.
 */
package com.bravelin.rcsservice.clients;

public class ClientInfo {

    private final String PackageName;
    private final String PackageVersion;
    private final String PackageClassName;

    ClientInfo(String packageName, String packageVersion, String packageClassName) {
        PackageName = packageName;
        PackageVersion = packageVersion;
        PackageClassName = packageClassName;
    }

    public String getPackageClassName() {
        return PackageClassName;
    }

    public String getPackageVersion() {
        return PackageVersion;
    }

    public String getPackageName() {
        return PackageName;
    }

    /**
     * Joins the three fields as labelled pairs, for example "PackageName: a, PackageVersion: 1,
     * PackageClassName: b". A null field prints as null.
     */
    @Override
    public String toString() {
        return "PackageName: " + PackageName + ", PackageVersion: " + PackageVersion
                + ", PackageClassName: " + PackageClassName;
    }
}
