package com.ixnevex.android.framework.core;

import ixnevex.android.microsoft.wlm.R;

/**
 * Request and answer codes exchanged between services. Each value is a generated R.id resource id,
 * so the numbers can change between builds and should only be compared through these constants,
 * never stored or written as literals.
 */
public class InterServiceCommunication {
	// -------- Requêtes prises en compte par le gestionnaire de fonction -------- //
	/** ISC_REQUEST_SHOW_ADVERTISING
	 *  Signalise que l'utilisateur doit voir une publicité
	 *  TypeSender = long	// tick système sur lequel prendre la publicité
	 */
	public static final int REQUEST_SHOW_ADVERTISING =			R.id.ISC_REQUEST_SHOW_ADVERTISING;
	/** ISC_REQUEST_SERVICE_STATUS_UPDATE
	 *  Le status du service doit être modifié
	 *  service = MService l'état du service
	 *  status_id = int la nouvelle valeur du status
	 */
	public static final int REQUEST_SERVICE_STATUS_UPDATE = 	R.id.ISC_REQUEST_SERVICE_STATUS_UPDATE;

	/** ISC_REQUEST_MESSAGE_READ
	 * Passe tous les messages du service en read au lieu de unread
	 */
	public static final int REQUEST_MESSAGE_READ = 				R.id.ISC_REQUEST_MESSAGE_READ;

	/** ISC_REQUEST_NEW_MESSAGE_RECEIVED
	  * Signalise la réception d'un nouveau message
	  * service = MService le service ayant émis un nouveau message
	  * message = Message le message reçu
	  * return boolean true si le message doit être affiché
	  */
	public static final int REQUEST_NEW_MESSAGE_RECEIVED =		R.id.ISC_REQUEST_NEW_MESSAGE_RECEIVED;

	/** ISC_REQUEST_LAUNCH_SERVICE_AT
	 *  lance le service dont la position a été donnée
	 *  s = service message_position = identifiant du service
	 *    service requis
	 */
	public static final int REQUEST_LAUNCH_SERVICE_AT =			R.id.ISC_REQUEST_LAUNCH_SERVICE_AT;
	/** ISC_REQUEST_UPDATE_CHANGE_SERVICES
	 *  Information à propos d'un changement dans les services
	 */
	public static final int REQUEST_UPDATE_CHANGE_SERVICES = 	R.id.ISC_REQUEST_UPDATE_CHANGE_SERVICES;
	/** ISC_REQUEST_NEW_STATUS_MESSAGE
	 * Notifier les autres services d'un nouveau message de status
	 * status = boolean
	 * message = java.lang Object
	 */
	public static final int REQUEST_NEW_STATUS_MESSAGE =		R.id.ISC_REQUEST_NEW_STATUS_MESSAGE;
	/** ISC_REQUEST_SERVICE_CLEAR_DATAS
	 *  enlève toutes les données du service
	 */
	public static final int REQUEST_SERVICE_CLEAR_DATAS = 		R.id.ISC_REQUEST_SERVICE_CLEAR_DATAS;
	/** ISC_REQUEST_SEND_STATUS_TO_WIDGET
	 * Envoi le status des services aux widget
	 */
	public static final int REQUEST_SEND_STATUS_TO_WIDGET =		R.id.ISC_REQUEST_SEND_STATUS_TO_WIDGET;

	/** ISC_REQUEST_UPDATE_ADVERTISING_FEEDBACK
	 * contentId = String l'identifiant de la publicité
	 * op = String [IP]|CLI|EXIT
	 * origin = Pref.ADVERTISING_FEEDBACK_ORIGIN_POPUP/TAB
	 */
	public static final int REQUEST_UPDATE_ADVERTISING_FEEDBACK =	R.id.ISC_REQUEST_ADVERTISING_FEEDBACK;

	/** ISC_REQUEST_OPEN_LINK_BOOKMARK
	 *  Ouvre le lien indiqué dans un browser externe
	 */
	public static final int REQUEST_OPEN_LINK_BOOKMARK =		R.id.ISC_REQUEST_OPEN_LINK_BOOKMARK;

	// -------- Réponses prises en compte par le gestionnaire de fonction -------- //
	/** ISC_ANSWER_SHOW_ADVERTISING
	 *  Affiche le popup de publicité
	 *  adSource = int indiquant l'identifiant du service possédant une publicité à afficher ou 0 s'il n'y a pas de pub
	 */
	public static final int ANSWER_SHOW_ADVERTISING =			R.id.ISC_ANSWER_SHOW_ADVERTISING;
	/** ISC_ANSWER_RELOAD_ADVERTISING
	 *  Demande le rechargement d'un ensemble de publicité si c'est nécessaire
	 *  adSource = int indiquant l'identifiant du service possédant une publicité à afficher ou 0 s'il n'y a pas de pub
	 */
	public static final int ANSWER_RELOAD_ADVERTISING =			R.id.ISC_ANSWER_RELOAD_ADVERTISING;
	/** ISC_ANSWER_SET_AVAILABLE_SERVICE_LIST
	 * E_SERVICE_IM: int[] l'identifiant des services disponibles pour ce données
	 */
	public static final int ANSWER_SET_AVAILABLE_SERVICE_LIST =	R.id.ISC_ANSWER_SET_AVAILABLE_SERVICE_LIST;
	/** ISC_ANSWER_REFRESH_DASHBOARD
	 * force la mise à jour du dashboard
	 */
	public static final int ANSWER_REFRESH_DASHBOARD = 			R.id.ISC_ANSWER_REFRESH_DASHBOARD;

	/** ISC_ANSWER_SERVICE_MANAGER_ALL_SERVICE_ARE_READY
	 * Signalise que tous les services ont été initialisés
	 */
	public static final int ANSWER_SERVICE_MANAGER_ALL_SERVICE_ARE_READY = R.id.ISC_SERVICE_MANAGER_ALL_SERVICE_ARE_READY;
	// -------- Widget callback receiving interservice communication
	/** WIDGET_RECEIVE_NEW_MESSAGE_TYPE_IM_MESSAGE
	 * nouveau message de type IM type_extra/extra
	 * fromById = String
	 * userDisplayName = String
	 * message_type : int myTransfer.TRANSFER...
	 * message_extra = Object File/Bitmap
	 * message_position = int current index separated into 3 digits (2 lower digits for number of MessageUnread and finally the higher of more than 100)
	 * sufix = Object
	 * modeMessage = not used byt the widget logic
	 */
	public static final int WIDGET_RECEIVE_NEW_MESSAGE_TYPE_IM_MESSAGE =R.id.ISC_WIDGET_RECEIVE_NEW_MESSAGE_TYPE_IM_MESSAGE;
}
