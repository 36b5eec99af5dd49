/* Host stand-in: field property, as a change event names it. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
