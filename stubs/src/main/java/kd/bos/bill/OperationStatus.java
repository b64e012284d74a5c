// Stand-in for the host platform's form operation status (only those the project uses).
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
