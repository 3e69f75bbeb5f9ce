// Stand-in for the Venta REST client's model (outside code): the answer of an authority check.
package eu.evtenix.bv.codegen.client.model;

public class Authority {

    private boolean access;

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }
}
