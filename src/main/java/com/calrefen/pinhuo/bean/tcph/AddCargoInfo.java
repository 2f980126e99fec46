package com.calrefen.pinhuo.bean.tcph;

/**
 * Bundles one cargo entry's goods, acceptance and delivery parts with an id. Each part also has
 * its own cargoInfoid, and nothing here checks that they match this one, so callers must set all
 * of them.
 */
public class AddCargoInfo {
	private String cargoInfoid;
	private TcphCargoInfo cargoInfo;
	private AccepteInfo accepte;
	private DeliveryInfo delivery;

	public DeliveryInfo getDelivery() {
		return delivery;
	}

	public void setDelivery(DeliveryInfo delivery) {
		this.delivery = delivery;
	}

	public AccepteInfo getAccepte() {
		return accepte;
	}

	public void setAccepte(AccepteInfo accepte) {
		this.accepte = accepte;
	}

	public TcphCargoInfo getCargoInfo() {
		return cargoInfo;
	}

	public void setCargoInfo(TcphCargoInfo cargoInfo) {
		this.cargoInfo = cargoInfo;
	}

	public String getCargoInfoid() {
		return cargoInfoid;
	}

	public void setCargoInfoid(String cargoInfoid) {
		this.cargoInfoid = cargoInfoid;
	}

}
