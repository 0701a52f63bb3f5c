package com.ixnevex.android.services.advertising;

import android.text.TextUtils;

import com.ixnevex.android.framework.filetransfer.FileTransfer;
import com.ixnevex.android.framework.filetransfer.FileTransferManager;
import com.ixnevex.android.transport.MIMMPCommand;

import java.io.File;
import java.util.List;

public final class AdvertisingResponseEvent {

	/**
	 * Parses a gateway ad response. Parameter 0 is the download time and 1 the zone count. Each
	 * zone then takes 5 header values, 4 per image and 7 soft-key and title values; a zone with 2
	 * images spans 5 + 8 + 7 = 20 parameters.
	 */
	public static final void processAdvertisingResponse(AdvertisingService service, MIMMPCommand event) {
		final long downloadTime = event.getParameter(0).obtainLongValue();
		// Device clock in ms; an ad whose expire time is before it is skipped.
		long ct = System.currentTimeMillis(); // en msec
		int nbZone = event.getParameter(1).obtainIntegerValue();
		int index = 2;
		int indexPrint;
		int nbPrint;
		while (--nbZone >= 0) {
			int currentZone = event.getParameter(index).obtainIntegerValue(); // on commence par les zones
			index++;
			String serviceGW = event.getParameter(index).obtainStringValue(); // sgw
			index++;
			String adid = event.getParameter(index).obtainStringValue(); // aid
			index++;
			// Pour Quand est ce que c'est la pub est valable
			long expiredTime = event.getParameter(index).obtainLongValue();
			index++;
			// 4 donn&#65533;es par image
			nbPrint = 4 * event.getParameter(index).obtainIntegerValue();
			index++;
			Advertising currentAd = null;
			AdvertisingImage adImage = null;
			// filtrage : si la date de bonne validit de la publicit&#65533;
			// est d&#65533;pass&#65533;e ou vide(?!), on ne traite pas la publicit&#65533;
			// Si l'id est vide, ou si la date de validit est incorrecte, on passe &#65533;
			// la suite
			if ((adid.length() == 0) || (ct > expiredTime)) {
				// Skips the image block; the 7 trailing values are skipped after the branch, so
				// index lands on the next zone.
				index+= nbPrint;
				service.decrementNumberToGet();
			} else {
				// Si la GW est vide, alors c'est la gw de l'utilisateur
				if (serviceGW.length() == 0) {
					// An empty gateway id maps to the dash gateway.
					serviceGW = "DASH";
				}
				currentAd = service.getAd(serviceGW, currentZone);
				// on charge notre publicit&#65533;, si elle n'existe pas, il faut la cr&#65533;er
				if (currentAd == null) {
					currentAd = new Advertising(adid);
					List<Advertising> adList = service.getAdList();
					adList.add(currentAd);
				} else {
					// Si les deux id ne correspondent pas, on va effacer la description des images pour &#65533;tre sur de les recharger
					if(!TextUtils.equals(adid, currentAd.getAdId())) {
						int count = currentAd.getImages().size();
						while(--count >= 0) {
							currentAd.getImages().get(count).setImageSize(0);
							currentAd.getImages().get(count).setAdImgPath(null);
						}
					}
					currentAd.setAdId(adid);
				}
				// on regle les parametres de la publicit&#65533;
				currentAd.setZoneId(currentZone);
				currentAd.setDownloadTime(downloadTime);
				currentAd.setServiceGWId(serviceGW);
				currentAd.setExpireTime(expiredTime);
				// Soft keys and title follow the image block at index + 4 × image count, e.g.
				// index + 8 to index + 14 for 2 images.
				currentAd.getLsk().setLabel(event.getParameter(index + nbPrint).obtainStringValue());
				currentAd.getLsk().setAction(event.getParameter(index + nbPrint + 1).obtainIntegerValue());
				currentAd.getLsk().setParam(event.getParameter(index + nbPrint + 2).obtainStringValue());
				currentAd.getRsk().setLabel(event.getParameter(index + nbPrint + 3).obtainStringValue());
				currentAd.getRsk().setAction(event.getParameter(index + nbPrint + 4).obtainIntegerValue());
				currentAd.getRsk().setParam(event.getParameter(index + nbPrint + 5).obtainStringValue());
				currentAd.setTitle(event.getParameter(index + nbPrint + 6).obtainStringValue());
				// nombre d'images
				nbPrint >>= 2;
				int imageSlot = 0;
				while( --nbPrint >= 0) {
					adImage = new AdvertisingImage();
					indexPrint = index;
					adImage.setTransferId(event.getParameter(indexPrint).obtainIntegerValue());
					indexPrint++;
					adImage.setImageSize(event.getParameter(indexPrint).obtainIntegerValue());
					indexPrint++;
					adImage.setSize(event.getParameter(indexPrint).obtainIntegerValue(), event.getParameter(indexPrint + 1).obtainIntegerValue());
					if(imageSlot >= currentAd.getImages().size()) {
						adImage.setAdImgPath(null);
						currentAd.addImage(adImage);
					} else {
						// Keeps the path already stored in this slot when its description is
						// replaced.
						adImage.setAdImgPath(currentAd.getImages().get(imageSlot).getAdImgPath());
						currentAd.getImages().set(imageSlot, adImage);
					}
					// Check if the request has been positionned, necessary for the test on the number of get ad.
					if (FileTransferManager.getFileTransferManager() == null) {
						service.decrementNumberToGet();
					} else if (isAlreadyLoaded(adImage.getImageSize(), currentAd, service)) {
						service.decrementNumberToGet();
					} else {
						FileTransfer fileTransfer = FileTransfer.createDownloadFileTransfer(service.getServicedDescription(),
																							adImage.getTransferId(),
																							service.getFileName(currentAd),
																							(int) adImage.getImageSize(),
																							adImage.getSize().getWidth(),
																							adImage.getSize().getHeight(),
																							"image/png",
																							service.getFileTransferListener());
						FileTransferManager.getFileTransferManager().download(fileTransfer);
					}
					index+=4;
					imageSlot++;
				}
				service.save(currentAd);
			}
			// lecture sur autre zone
			index+= 7; // 7 donn&#65533;es pour le bouton gauche et droit et le title
		}
		// Close when nothing is pending or the response carried no zone.
		if((service.getNumberToGet() <= 0) || (event.obtainParameterValue(1, 0) == 0)) {
			service.disconnect(false);
		}
	}

	/**
	 * Compares the gateway size with the local image file; any failure returns false, so the image
	 * is downloaded.
	 */
	private static final boolean isAlreadyLoaded(long distantSize, Advertising ad, AdvertisingService service) {
        try {
            return (ad.getAdvertisingInfo() != null)
                    && !TextUtils.isEmpty(ad.getAdvertisingInfo().getImagePath())
                    && (distantSize == new File(ad.getAdvertisingInfo().getImagePath()).length());
        } catch (Exception e) {
            return false;
        }
    }

}
