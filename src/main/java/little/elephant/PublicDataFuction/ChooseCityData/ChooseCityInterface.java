/*
 * Callback that receives the confirmed selection as a string array.
 */
package little.elephant.PublicDataFuction.ChooseCityData;

public interface ChooseCityInterface {
		void sure(String[] data);
}
