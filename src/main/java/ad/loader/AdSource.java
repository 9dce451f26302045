/*
 * Empty marker interface; AdLoader implements it, and it adds no members.
 */
package ad.loader;

public interface AdSource {

}
