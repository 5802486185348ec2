/*
 * Declares no members, so implementing it adds no methods.
 */
package sun.awt.image;

public interface PublicManageable {
}
