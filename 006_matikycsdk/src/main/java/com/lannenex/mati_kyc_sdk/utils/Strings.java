/*
 * Holds the SDK's user-facing text in one static map from string resource id to text, filled from
 * literals in code rather than from Android resource files. Loading the class creates the map and
 * fills it with English, so get returns text before any language is chosen. updateLanguage
 * rewrites that same map in place by running one language loader. Each of the four loaders puts
 * the same 64 ids, so after a switch every entry holds the new language's value. All callers share
 * this one map, and get always reflects whichever loader ran last.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.lannenex.mati_kyc_sdk.R;

/**
 * In-memory localized UI strings keyed by string resource id.
 */
public class Strings {

    /**
     * Language codes accepted by updateLanguage. Matching is exact and case-sensitive because the
     * string switch compares with String.equals, so "EN", "en-US" or "es " match no case and land
     * in the default branch.
     */
    public static final String ENGLISH = "en";
    public static final String SPANISH = "es";
    public static final String FRENCH = "fr";
    public static final String PORTUGUESE = "pt";

    /**
     * The single shared table for the class. Keys are R.string ids used only as integer keys, and
     * values are literal text. SparseArray keeps its keys sorted and finds them by binary search,
     * so the order of the put calls below has no effect on lookups. The table is created once and
     * never cleared: a language change overwrites values key by key, so an id that a loader left
     * out would keep the previous language's text.
     */
    private static final SparseArray<String> mStrings;

    static {
        // The map must exist before initEnglishStrings runs because the loader writes straight
        // into it. This order inside the static block makes English the state that the first
        // caller of get sees.
        mStrings = new SparseArray<>();
        // English is loaded at class initialization, so callers get English text even if
        // updateLanguage is never called.
        initEnglishStrings();
    }

    /**
     * Returns the text for a resource id in whichever language was loaded last. SparseArray.get
     * returns null for a key that no loader has put, so an R.string id outside the 64 written
     * here, or any unrelated int, yields null rather than an exception. The Android resource value
     * for the same id is never consulted.
     */
    public static String get(@StringRes int pId) {
        return mStrings.get(pId);
    }

    /**
     * Switches the shared table to another language by running exactly one loader, which
     * overwrites every entry in place. Only the map changes: the device locale and Android
     * resources are untouched, so only text fetched through get after this call is in the new
     * language.
     */
    public static void updateLanguage(
            @NonNull String pLanguage
    ) {
        // A switch on a null String throws NullPointerException before any case is tested, so a
        // null argument fails here and leaves the current language loaded.
        switch (pLanguage) {
            // The default label sits directly above case ENGLISH with no break, so it falls
            // through into the English loader. An unsupported code such as "de", an empty string,
            // or "ES" in upper case all load English. Each case then breaks after its own loader,
            // so only one language is written per call.
            default:
            case ENGLISH:
                initEnglishStrings();
                break;

            // Example: after updateLanguage("es"), get(R.string.action_start_doc_verification)
            // returns "Inicio" instead of "Start", because the Spanish loader puts its value under
            // the same key and replaces the English one.
            case SPANISH:
                initSpanishStrings();
                break;

            case FRENCH:
                initFrenchStrings();
                break;

            case PORTUGUESE:
                initPortugueseStrings();
                break;
        }
    }

    /**
     * Puts the English text for all 64 ids. Besides the initial load, it also runs from
     * updateLanguage for "en" or any unmatched code. Because it writes every key, switching back
     * from another language restores every entry to English.
     */
    private static void initEnglishStrings() {
        mStrings.put(
                R.string.something_went_wrong,
                "Something went wrong"
        );
        mStrings.put(
                R.string.secure_login,
                "Secure Login"
        );
        // This value is the same English sentence in all four loaders, so switching language never
        // changes it.
        mStrings.put(
                R.string.camera_error,
                "This device doesn't support Camera2 API."
        );
        mStrings.put(
                R.string.outer_title_start_doc_verification,
                "Mati Verification"
        );
        mStrings.put(
                R.string.inner_title_start_doc_verification,
                "Upload documents"
        );
        mStrings.put(
                R.string.inner_subtitle_start_doc_verification,
                "Step 1"
        );
        mStrings.put(
                R.string.action_start_doc_verification,
                "Start"
        );
        // The escaped quotes put literal double quotes around the button name inside the text. In
        // English the quoted word matches the value stored under action_start_doc_verification
        // just above.
        mStrings.put(
                R.string.label_terms_and_conditions_start_doc_verification,
                "By clicking \"Start\" button you agree to our User Terms and Conditions"
        );
        mStrings.put(
                R.string.label_terms_and_conditions,
                "User Terms and Conditions"
        );
        // The value itself carries a line break between its two halves, so the split is fixed by
        // the text rather than by wrapping.
        mStrings.put(
                R.string.your_info_secured_start_doc_verification,
                "Your information is secured with our\n256-bit encryption."
        );
        mStrings.put(
                R.string.select_language_title_start_doc_verification,
                "Language"
        );
        mStrings.put(
                R.string.outer_title_select_document,
                "Choose a document to verify"
        );
        mStrings.put(
                R.string.action_select_country,
                "Next"
        );
        // The value ends mid-phrase and has no trailing space, so it is not a complete sentence on
        // its own.
        mStrings.put(
                R.string.inner_subtitle_select_country,
                "Select the country of your"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_country,
                "Select country"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_state,
                "Select state"
        );
        // The country and state dialog buttons are separate keys that hold the same text in every
        // loader. Either one can be changed without affecting the other.
        mStrings.put(
                R.string.action_alert_dialog_select_country,
                "OK"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_state,
                "OK"
        );
        mStrings.put(
                R.string.label_document_hint_fragment,
                "Take a photo of:"
        );
        mStrings.put(
                R.string.action_document_hint,
                "Take a photo"
        );
        mStrings.put(
                R.string.action_secondary_document_hint,
                "Gallery"
        );
        mStrings.put(
                R.string.action_confirm_doc_readable,
                "Done"
        );
        mStrings.put(
                R.string.action_secondary_confirm_doc_readable,
                "Retake"
        );
        mStrings.put(
                R.string.title_doc_upload,
                "Uploading..."
        );
        mStrings.put(
                R.string.inner_title_upload_success,
                "Upload Success"
        );
        mStrings.put(
                R.string.outer_title_start_video_verification,
                "Mati Verification"
        );
        mStrings.put(
                R.string.inner_title_start_video_verification,
                "Face challenge"
        );
        mStrings.put(
                R.string.inner_subtitle_start_video_verification,
                "Step 2"
        );
        mStrings.put(
                R.string.action_start_video_verification,
                "Start"
        );
        mStrings.put(
                R.string.inner_title_video_hint,
                "Make 2 Head Circles"
        );
        mStrings.put(
                R.string.inner_subtitle_video_hint,
                "3 seconds per circle"
        );
        mStrings.put(
                R.string.action_video_hint,
                "Start"
        );
        mStrings.put(
                R.string.inner_title_record_video,
                "Make 2 head circles"
        );
        mStrings.put(
                R.string.inner_subtitle_record_video,
                "3 seconds per circle"
        );
        // The title and subtitle of this confirmation are halves of one question. The subtitle
        // holds the opening words and the title the rest. The French and Portuguese loaders make
        // this plain: their title values begin in lower case, for example "Êtes-vous sûr" followed
        // by "d'avoir fait 2 cercles avec votre tête?".
        mStrings.put(
                R.string.inner_title_confirm_video_upload,
                "You made 2 head circles?"
        );
        mStrings.put(
                R.string.inner_subtitle_confirm_video_upload,
                "Are you sure"
        );
        mStrings.put(
                R.string.action_confirm_video_upload,
                "Done"
        );
        mStrings.put(
                R.string.action_secondary_confirm_video_upload,
                "Retake"
        );
        mStrings.put(
                R.string.title_video_upload,
                "Uploading video... \nThis step sometimes can take a few minutes"
        );
        mStrings.put(
                R.string.action_video_upload_error,
                "Repeat"
        );
        mStrings.put(
                R.string.outer_title_video_upload_error,
                "Sorry, we found some issue"
        );
        mStrings.put(
                R.string.outer_subtitle_video_upload_error,
                "Some reasons why you failed\nthe face challenge:"
        );
        // Each of the three failure reasons is split into a subtitle and a title that read as one
        // phrase, subtitle first. For example, "Did not make" followed by "2 Circles", and "Went"
        // followed by "Too Fast".
        mStrings.put(
                R.string.first_reason_subtitle_video_upload_error,
                "Did not make"
        );
        mStrings.put(
                R.string.first_reason_title_video_upload_error,
                "2 Circles"
        );
        mStrings.put(
                R.string.second_reason_subtitle_video_upload_error,
                "Went"
        );
        mStrings.put(
                R.string.second_reason_title_video_upload_error,
                "Too Fast"
        );
        mStrings.put(
                R.string.third_reason_subtitle_video_upload_error,
                "Did not look at"
        );
        mStrings.put(
                R.string.third_reason_title_video_upload_error,
                "The Camera"
        );
        mStrings.put(
                R.string.inner_title_verified,
                "You're done!"
        );
        mStrings.put(
                R.string.inner_subtitle_verified,
                "Congrats! You finished verification flow."
        );
        mStrings.put(
                R.string.action_verified,
                "Done"
        );
        // The exit confirmation uses four keys: a title, a subtitle, a primary action that exits,
        // and a secondary action that continues. Every loader keeps this split, so the primary and
        // secondary roles do not swap between languages.
        mStrings.put(
                R.string.inner_title_close_app,
                "Are you sure you want to exit?"
        );
        mStrings.put(
                R.string.inner_subtitle_close_app,
                "All data will be lost"
        );
        mStrings.put(
                R.string.action_close_app,
                "Exit"
        );
        mStrings.put(
                R.string.action_secondary_close_app,
                "Continue Verification"
        );
        mStrings.put(
                R.string.action_document_info,
                "Done"
        );
        mStrings.put(
                R.string.action_secondary_document_info,
                "Retake"
        );
        mStrings.put(
                R.string.action_doc_upload_error,
                "Retake"
        );
        // The four document titles and the two side labels close the set. The last put in this
        // method completes the 64 ids that every other loader also writes.
        mStrings.put(
                R.string.title_diving_license,
                "Driving License"
        );
        mStrings.put(
                R.string.title_nation_id,
                "National ID"
        );
        mStrings.put(
                R.string.title_passport,
                "Passport"
        );
        mStrings.put(
                R.string.title_proof_of_residency,
                "Proof of Residency"
        );
        mStrings.put(
                R.string.front_side,
                "Front Side"
        );
        mStrings.put(
                R.string.back_side,
                "Back Side"
        );
    }

    /**
     * Puts the Spanish text for the same 64 ids as the English loader, in the same order. After a
     * call from updateLanguage, no English value remains except where the Spanish literal is
     * itself English, as with camera_error.
     */
    private static void initSpanishStrings() {
        mStrings.put(
                R.string.something_went_wrong,
                "Algo salió mal"
        );
        mStrings.put(
                R.string.secure_login,
                "Login seguro"
        );
        mStrings.put(
                R.string.camera_error,
                "This device doesn't support Camera2 API."
        );
        mStrings.put(
                R.string.outer_title_start_doc_verification,
                "Verificación de Mati"
        );
        mStrings.put(
                R.string.inner_title_start_doc_verification,
                "Subir tu Document"
        );
        mStrings.put(
                R.string.inner_subtitle_start_doc_verification,
                "Paso 1"
        );
        mStrings.put(
                R.string.action_start_doc_verification,
                "Inicio"
        );
        mStrings.put(
                R.string.label_terms_and_conditions_start_doc_verification,
                "Al hacer click en el boton \"inicio\" aceptas nuestros Terminos y Condiciones"
        );
        mStrings.put(
                R.string.label_terms_and_conditions,
                "Terminos y Condiciones"
        );
        mStrings.put(
                R.string.your_info_secured_start_doc_verification,
                "Su información esta segura con nuestra\nencriptación de 256 bit"
        );
        mStrings.put(
                R.string.select_language_title_start_doc_verification,
                "Lengua"
        );
        mStrings.put(
                R.string.outer_title_select_document,
                "Escoge cual documento quieres verificar"
        );
        mStrings.put(
                R.string.action_select_country,
                "Siguiente"
        );
        mStrings.put(
                R.string.inner_subtitle_select_country,
                "Selecciona la nacionalidad de tu"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_country,
                "Seleccionar país"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_state,
                "Seleccione estado"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_country,
                "OK"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_state,
                "OK"
        );
        mStrings.put(
                R.string.label_document_hint_fragment,
                "Toma una foto de tu:"
        );
        mStrings.put(
                R.string.action_document_hint,
                "Tomar una foto"
        );
        mStrings.put(
                R.string.action_secondary_document_hint,
                "Galería"
        );
        mStrings.put(
                R.string.action_confirm_doc_readable,
                "Hecho"
        );
        mStrings.put(
                R.string.action_secondary_confirm_doc_readable,
                "Volver a tomar"
        );
        mStrings.put(
                R.string.title_doc_upload,
                "Subiendo..."
        );
        mStrings.put(
                R.string.inner_title_upload_success,
                "Subido exitosamente"
        );
        mStrings.put(
                R.string.outer_title_start_video_verification,
                "Verificación de Mati"
        );
        mStrings.put(
                R.string.inner_title_start_video_verification,
                "Prueba de vida"
        );
        mStrings.put(
                R.string.inner_subtitle_start_video_verification,
                "Paso 2"
        );
        mStrings.put(
                R.string.action_start_video_verification,
                "Comenzar"
        );
        mStrings.put(
                R.string.inner_title_video_hint,
                "Prepárate para hacer 2 círculos con tu cara"
        );
        mStrings.put(
                R.string.inner_subtitle_video_hint,
                "3 segundos por circulo"
        );
        mStrings.put(
                R.string.action_video_hint,
                "Comenzar, Inicio"
        );
        mStrings.put(
                R.string.inner_title_record_video,
                "Hacer 2 círculos con la cabez"
        );
        mStrings.put(
                R.string.inner_subtitle_record_video,
                "3 segundos por circulo"
        );
        mStrings.put(
                R.string.inner_title_confirm_video_upload,
                "¿Hiciste 2 circulos con la cara?"
        );
        // As in English, the subtitle opens the question and the title completes it. Here the
        // subtitle stops after "que" and the title carries its own inverted question marks.
        mStrings.put(
                R.string.inner_subtitle_confirm_video_upload,
                "¿Estás seguro de que"
        );
        mStrings.put(
                R.string.action_confirm_video_upload,
                "Hecho"
        );
        mStrings.put(
                R.string.action_secondary_confirm_video_upload,
                "Volver a tomar"
        );
        mStrings.put(
                R.string.title_video_upload,
                "Cargando video... \nEste paso a veces puede tomar unos minutos"
        );
        mStrings.put(
                R.string.action_video_upload_error,
                "Repetir"
        );
        mStrings.put(
                R.string.outer_title_video_upload_error,
                "Disculpe, encontramos algunos errores"
        );
        mStrings.put(
                R.string.outer_subtitle_video_upload_error,
                "Algunas razones por las que podría haber fallado el desafío de cara"
        );
        mStrings.put(
                R.string.first_reason_subtitle_video_upload_error,
                "No hiciste"
        );
        mStrings.put(
                R.string.first_reason_title_video_upload_error,
                "2 Círculos"
        );
        mStrings.put(
                R.string.second_reason_subtitle_video_upload_error,
                "Fue"
        );
        mStrings.put(
                R.string.second_reason_title_video_upload_error,
                "Muy rápido"
        );
        mStrings.put(
                R.string.third_reason_subtitle_video_upload_error,
                "No miraste"
        );
        mStrings.put(
                R.string.third_reason_title_video_upload_error,
                "A la cámara"
        );
        mStrings.put(
                R.string.inner_title_verified,
                "¡Listo!"
        );
        mStrings.put(
                R.string.inner_subtitle_verified,
                "Felicidades Terminaste el flujo de verificación"
        );
        mStrings.put(
                R.string.action_verified,
                "Hecho"
        );
        mStrings.put(
                R.string.inner_title_close_app,
                "¿Seguro que quieres salir?"
        );
        mStrings.put(
                R.string.inner_subtitle_close_app,
                "Todos los cambios no guardados desapareceran"
        );
        mStrings.put(
                R.string.action_close_app,
                "Salir"
        );
        mStrings.put(
                R.string.action_secondary_close_app,
                "Continuar verificacion"
        );
        mStrings.put(
                R.string.action_document_info,
                "Hecho"
        );
        mStrings.put(
                R.string.action_secondary_document_info,
                "Volver a tomar"
        );
        mStrings.put(
                R.string.action_doc_upload_error,
                "Volver a tomar"
        );
        mStrings.put(
                R.string.title_diving_license,
                "Licencia de manejo"
        );
        mStrings.put(
                R.string.title_nation_id,
                "Identificación nacional"
        );
        mStrings.put(
                R.string.title_passport,
                "Pasaporte"
        );
        mStrings.put(
                R.string.title_proof_of_residency,
                "Prueba de residencia"
        );
        mStrings.put(
                R.string.front_side,
                "Parte Delantera"
        );
        mStrings.put(
                R.string.back_side,
                "Parte Trasera"
        );
    }

    /**
     * Puts the French text for the same 64 ids. Its order differs from the English and Spanish
     * loaders: the video upload error's outer title and subtitle come before its action. This has
     * no effect, because each put replaces one key independently and SparseArray orders entries by
     * id.
     */
    private static void initFrenchStrings() {
        mStrings.put(
                R.string.something_went_wrong,
                "Une erreur a surgi"
        );
        mStrings.put(
                R.string.secure_login,
                "Login securisé"
        );
        mStrings.put(
                R.string.camera_error,
                "This device doesn't support Camera2 API."
        );
        mStrings.put(
                R.string.outer_title_start_doc_verification,
                "Vérification Mati"
        );
        mStrings.put(
                R.string.inner_title_start_doc_verification,
                "Télécharger documents"
        );
        mStrings.put(
                R.string.inner_subtitle_start_doc_verification,
                "Étape 1"
        );
        mStrings.put(
                R.string.action_start_doc_verification,
                "Commencer"
        );
        mStrings.put(
                R.string.label_terms_and_conditions_start_doc_verification,
                "En cliquant sur le bouton \"Démarrer\", vous acceptez nos Conditions d'utilisation"
        );
        mStrings.put(
                R.string.label_terms_and_conditions,
                "Conditions d'utilisation"
        );
        mStrings.put(
                R.string.your_info_secured_start_doc_verification,
                "Vos informations sont sécurisées avec\nnotre cryptage 256 bits"
        );
        mStrings.put(
                R.string.select_language_title_start_doc_verification,
                "Langue"
        );
        mStrings.put(
                R.string.outer_title_select_document,
                "Choisir document à vérifier"
        );
        mStrings.put(
                R.string.action_select_country,
                "Suivant"
        );
        mStrings.put(
                R.string.inner_subtitle_select_country,
                "Sélectionnez le pays de votre"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_country,
                "Choisissez le pays"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_state,
                "Sélectionner l'état"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_country,
                "OK"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_state,
                "OK"
        );
        mStrings.put(
                R.string.label_document_hint_fragment,
                "Prenez une photo de:"
        );
        mStrings.put(
                R.string.action_document_hint,
                "Prendre photo"
        );
        mStrings.put(
                R.string.action_secondary_document_hint,
                "Galerie"
        );
        mStrings.put(
                R.string.action_confirm_doc_readable,
                "Terminé"
        );
        mStrings.put(
                R.string.action_secondary_confirm_doc_readable,
                "Reprendre"
        );
        mStrings.put(
                R.string.title_doc_upload,
                "Téléchargement..."
        );
        mStrings.put(
                R.string.inner_title_upload_success,
                "Téléchargé avec succès"
        );
        mStrings.put(
                R.string.outer_title_start_video_verification,
                "Vérification Mati"
        );
        mStrings.put(
                R.string.inner_title_start_video_verification,
                "Preuve de vie"
        );
        mStrings.put(
                R.string.inner_subtitle_start_video_verification,
                "Étape 2"
        );
        mStrings.put(
                R.string.action_start_video_verification,
                "Commencer"
        );
        mStrings.put(
                R.string.inner_title_video_hint,
                "Faire 2 cercles avec votre tête"
        );
        mStrings.put(
                R.string.inner_subtitle_video_hint,
                "3 secondes par cercle"
        );
        mStrings.put(
                R.string.action_video_hint,
                "Commencer"
        );
        mStrings.put(
                R.string.inner_title_record_video,
                "Faire 2 cercles avec votre tête"
        );
        mStrings.put(
                R.string.inner_subtitle_record_video,
                "3 secondes par cercle"
        );
        // The title starts in lower case because it continues the subtitle "Êtes-vous sûr". The
        // pair reads as one sentence only with the subtitle first.
        mStrings.put(
                R.string.inner_title_confirm_video_upload,
                "d'avoir fait 2 cercles avec votre tête?"
        );
        mStrings.put(
                R.string.inner_subtitle_confirm_video_upload,
                "Êtes-vous sûr"
        );
        mStrings.put(
                R.string.action_confirm_video_upload,
                "Terminé"
        );
        mStrings.put(
                R.string.action_secondary_confirm_video_upload,
                "Reprendre"
        );
        mStrings.put(
                R.string.title_video_upload,
                "Téléchargement de vidéo ... \nCette étape peut parfois prendre quelques minutes"
        );
        mStrings.put(
                R.string.outer_title_video_upload_error,
                "Désolé, nous avons trouvé des problèmes"
        );
        mStrings.put(
                R.string.outer_subtitle_video_upload_error,
                "Quelques raisons pour lesquelles \nvous pourriez avoir échoué la video"
        );
        mStrings.put(
                R.string.action_video_upload_error,
                "Répéter"
        );
        // The reason halves split differently from English: here the verb phrase sits in the
        // subtitle and its object in the title. For example, "N'a pas" and "regardé la caméra" for
        // the third reason.
        mStrings.put(
                R.string.first_reason_subtitle_video_upload_error,
                "N'a pas fait"
        );
        mStrings.put(
                R.string.first_reason_title_video_upload_error,
                "2 cercles"
        );
        mStrings.put(
                R.string.second_reason_subtitle_video_upload_error,
                "Allé"
        );
        mStrings.put(
                R.string.second_reason_title_video_upload_error,
                "trop vite"
        );
        mStrings.put(
                R.string.third_reason_subtitle_video_upload_error,
                "N'a pas"
        );
        mStrings.put(
                R.string.third_reason_title_video_upload_error,
                "regardé la caméra"
        );
        mStrings.put(
                R.string.inner_title_verified,
                "Vous avez terminé!"
        );
        mStrings.put(
                R.string.inner_subtitle_verified,
                "Félicitations! Vous avez terminé le flux de vérification."
        );
        mStrings.put(
                R.string.action_verified,
                "Terminé"
        );
        mStrings.put(
                R.string.inner_title_close_app,
                "Êtes-vous sûr de vouloir quitter?"
        );
        mStrings.put(
                R.string.inner_subtitle_close_app,
                "Toutes les modifications non enregistrées ne seront pas enregistrées."
        );
        mStrings.put(
                R.string.action_close_app,
                "Sortie"
        );
        mStrings.put(
                R.string.action_secondary_close_app,
                "Continuer la vérification"
        );
        mStrings.put(
                R.string.action_document_info,
                "Terminé"
        );
        mStrings.put(
                R.string.action_secondary_document_info,
                "Reprendre"
        );
        mStrings.put(
                R.string.action_doc_upload_error,
                "Reprendre"
        );
        mStrings.put(
                R.string.title_diving_license,
                "Permis de conduire"
        );
        mStrings.put(
                R.string.title_nation_id,
                "Carte d'identité"
        );
        mStrings.put(
                R.string.title_passport,
                "Passeport"
        );
        mStrings.put(
                R.string.title_proof_of_residency,
                "Preuve de résidence"
        );
        mStrings.put(
                R.string.front_side,
                "Face Avant"
        );
        // Last French put. After this runs, every one of the 64 keys holds the value this loader
        // wrote.
        mStrings.put(
                R.string.back_side,
                "Face Arriere"
        );
    }

    /**
     * Puts the Portuguese text for the same 64 ids, in the same order as the French loader.
     * Running it after any other loader overwrites every entry that loader set.
     */
    private static void initPortugueseStrings() {
        mStrings.put(
                R.string.something_went_wrong,
                "Algo deu errado"
        );
        mStrings.put(
                R.string.secure_login,
                "Login seguro"
        );
        mStrings.put(
                R.string.camera_error,
                "This device doesn't support Camera2 API."
        );
        mStrings.put(
                R.string.outer_title_start_doc_verification,
                "Mati Verificação"
        );
        mStrings.put(
                R.string.inner_title_start_doc_verification,
                "Carregar documentos"
        );
        mStrings.put(
                R.string.inner_subtitle_start_doc_verification,
                "Passo 1"
        );
        mStrings.put(
                R.string.action_start_doc_verification,
                "Começar"
        );
        mStrings.put(
                R.string.label_terms_and_conditions_start_doc_verification,
                "Ao clicar no botão \"Iniciar\", você concorda com os Termos e Condições do Usuário"
        );
        mStrings.put(
                R.string.label_terms_and_conditions,
                "Termos e Condições do Usuário"
        );
        mStrings.put(
                R.string.your_info_secured_start_doc_verification,
                "Suas informações são protegidas com nossa\ncriptografia de 256 bits"
        );
        mStrings.put(
                R.string.select_language_title_start_doc_verification,
                "Língua"
        );
        mStrings.put(
                R.string.outer_title_select_document,
                "Escolha o documento para verificar"
        );
        mStrings.put(
                R.string.action_select_country,
                "Próxima"
        );
        mStrings.put(
                R.string.inner_subtitle_select_country,
                "Selecione o país"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_country,
                "Selecione o pais"
        );
        mStrings.put(
                R.string.title_alert_dialog_select_state,
                "Selecione estado"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_country,
                "OK"
        );
        mStrings.put(
                R.string.action_alert_dialog_select_state,
                "OK"
        );
        mStrings.put(
                R.string.label_document_hint_fragment,
                "Tire uma foto de:"
        );
        mStrings.put(
                R.string.action_document_hint,
                "Tire uma foto"
        );
        mStrings.put(
                R.string.action_secondary_document_hint,
                "Galeria"
        );
        mStrings.put(
                R.string.action_confirm_doc_readable,
                "Feita"
        );
        mStrings.put(
                R.string.action_secondary_confirm_doc_readable,
                "Retomar"
        );
        mStrings.put(
                R.string.title_doc_upload,
                "Fazendo upload ..."
        );
        mStrings.put(
                R.string.inner_title_upload_success,
                "Carregado com sucesso"
        );
        mStrings.put(
                R.string.outer_title_start_video_verification,
                "Mati Verificação"
        );
        mStrings.put(
                R.string.inner_title_start_video_verification,
                "Desafio do rosto"
        );
        mStrings.put(
                R.string.inner_subtitle_start_video_verification,
                "Passo 2"
        );
        mStrings.put(
                R.string.action_start_video_verification,
                "Começar"
        );
        mStrings.put(
                R.string.inner_title_video_hint,
                "Faça 2 círculos principais"
        );
        mStrings.put(
                R.string.inner_subtitle_video_hint,
                "3 segundos por círculo"
        );
        mStrings.put(
                R.string.action_video_hint,
                "Começar"
        );
        mStrings.put(
                R.string.inner_title_record_video,
                "Faça 2 círculos principais"
        );
        mStrings.put(
                R.string.inner_subtitle_record_video,
                "3 segundos por círculo"
        );
        // As in French, the title begins in lower case and completes the subtitle "Tem certeza
        // que".
        mStrings.put(
                R.string.inner_title_confirm_video_upload,
                "que você fez 2 círculos de cabeça?"
        );
        mStrings.put(
                R.string.inner_subtitle_confirm_video_upload,
                "Tem certeza que"
        );
        mStrings.put(
                R.string.action_confirm_video_upload,
                "Feita"
        );
        mStrings.put(
                R.string.action_secondary_confirm_video_upload,
                "Retomar"
        );
        mStrings.put(
                R.string.title_video_upload,
                "Fazendo o upload do vídeo ... \nessa etapa às vezes pode levar alguns minutos"
        );
        // Like the French loader, this puts the error title and subtitle before the error action.
        // Lookups are unaffected because keys are independent.
        mStrings.put(
                R.string.outer_title_video_upload_error,
                "Desculpe, encontramos alguns problemas"
        );
        mStrings.put(
                R.string.outer_subtitle_video_upload_error,
                "Algumas razões pelas quais você pode ter enfrentado o desafio"
        );
        mStrings.put(
                R.string.action_video_upload_error,
                "Repetir"
        );
        mStrings.put(
                R.string.first_reason_subtitle_video_upload_error,
                "Não fez"
        );
        mStrings.put(
                R.string.first_reason_title_video_upload_error,
                "2 Círculos"
        );
        mStrings.put(
                R.string.second_reason_subtitle_video_upload_error,
                "Foi"
        );
        mStrings.put(
                R.string.second_reason_title_video_upload_error,
                "Muito rápido"
        );
        mStrings.put(
                R.string.third_reason_subtitle_video_upload_error,
                "Não olhou"
        );
        mStrings.put(
                R.string.third_reason_title_video_upload_error,
                "Para a câmera"
        );
        mStrings.put(
                R.string.inner_title_verified,
                "Você está feito!"
        );
        mStrings.put(
                R.string.inner_subtitle_verified,
                "Parabéns! Você terminou o fluxo de verificação."
        );
        mStrings.put(
                R.string.action_verified,
                "Feita"
        );
        mStrings.put(
                R.string.inner_title_close_app,
                "Você tem certeza que quer sair?"
        );
        mStrings.put(
                R.string.inner_subtitle_close_app,
                "Todas as alterações não salvas não serão salvas."
        );
        mStrings.put(
                R.string.action_close_app,
                "Saída"
        );
        mStrings.put(
                R.string.action_secondary_close_app,
                "Continue Verification"
        );
        mStrings.put(
                R.string.action_document_info,
                "Feita"
        );
        mStrings.put(
                R.string.action_secondary_document_info,
                "Retomar"
        );
        mStrings.put(
                R.string.action_doc_upload_error,
                "Retomar"
        );
        mStrings.put(
                R.string.title_diving_license,
                "Carteira de motorista"
        );
        mStrings.put(
                R.string.title_nation_id,
                "Identidade nacional"
        );
        mStrings.put(
                R.string.title_passport,
                "Passaporte"
        );
        mStrings.put(
                R.string.title_proof_of_residency,
                "Prova de residência"
        );
        mStrings.put(
                R.string.front_side,
                "Lado Frontal"
        );
        // Last of the 64 Portuguese puts. Once it has run, get returns this loader's text for
        // every id any loader writes.
        mStrings.put(
                R.string.back_side,
                "Volta Lateral"
        );
    }
}
