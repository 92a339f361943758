/*
 * Pairs a list of TAd entries with an integer position. The fields are package-private, and the
 * list is kept by reference.
 */
package txke.entity;

import java.util.List;

public class TAdList {
	List<TAd> Ads;
	int adPos;
	public int getAdPos() {
		return adPos;
	}
	public void setAdPos(int adPos) {
		this.adPos = adPos;
	}
	public List<TAd> getAds() {
		return Ads;
	}
	public void setAds(List<TAd> iAd) {
		this.Ads = iAd;
	}
}
