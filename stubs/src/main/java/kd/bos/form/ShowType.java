// Stand-in for the host platform's form show types (only those the project uses).
package kd.bos.form;

public enum ShowType {
    Modal
}
