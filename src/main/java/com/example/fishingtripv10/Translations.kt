/*
 * Holds the app's interface text in three related languages, keyed by the English wording, with
 * each language in a fixed slot of a three-element array. Each entry is built by a private helper
 * that fills any language left out with the first (Bosnian) text, so every array in the table has
 * exactly three elements. The table is read-only from outside the object and takes no arguments or
 * calls, so there is no setup order to follow.
 */
package com.example.fishingtripv10

/**
 * Kotlin creates this singleton the first time any code touches it, so the whole table is built
 * once, on that first access, and then shared by every caller.
 */
object Translations {

    // Slot per language: [0] Bosnian (original), [1] Croatian, [2] Serbian.
    // When one is missing, the Bosnian text is used in its place.
    private fun v(bs: String, hr: String = bs, sr: String = bs): Array<String> =
        arrayOf(bs, hr, sr)

    val table: Map<String, Array<String>> = mapOf(

        "Language" to v("Jezik"),

        // ---------- Notifications ----------
        "Fishing trip tomorrow" to v("Ribolovni izlet sutra"),
        "Fishing trip today" to v("Ribolovni izlet danas"),
        "Your trip" to v("Vaš izlet"),

        // ---------- Friend-photo notifications ----------
        "New photos from %s" to v("Nove fotografije: %s"),
        "%s added a new photo." to v("%s je dodao/la novu fotografiju."),
        "%s added %d new photos." to v("%s je dodao/la %d novih fotografija."),
        "Friends' photos" to v("Fotografije prijatelja"),

        // ---------- Trip notification settings ----------
        "Trip reminders" to v("Podsjetnici za izlete", "Podsjetnici za izlete", "Podsetnici za izlete"),
        "Reminder the day before, 18:00" to v("Podsjetnik dan prije, 18:00", "Podsjetnik dan prije, 18:00", "Podsetnik dan pre, 18:00"),
        "Reminder on the day, 07:00" to v("Podsjetnik na dan izleta, 07:00", "Podsjetnik na dan izleta, 07:00", "Podsetnik na dan izleta, 07:00"),
        "No reminder" to v("Bez podsjetnika", "Bez podsjetnika", "Bez podsetnika"),
        "The day before, at 18:00" to v("Dan prije, u 18:00", "Dan prije, u 18:00", "Dan pre, u 18:00"),
        "On the day, at 07:00" to v("Na dan izleta, u 07:00"),
        "No reminder will be sent." to v("Podsjetnik neće biti poslan.", "Podsjetnik neće biti poslan.", "Podsetnik neće biti poslat."),
        "Pick a date to set the reminder." to v("Odaberite datum za postavljanje podsjetnika.", "Odaberite datum za postavljanje podsjetnika.", "Izaberite datum za podešavanje podsetnika."),
        "That reminder time has already passed." to v("To vrijeme podsjetnika je već prošlo.", "To vrijeme podsjetnika je već prošlo.", "To vreme podsetnika je već prošlo."),
        "You will be reminded on %s" to v("Podsjetit ćemo vas: %s", "Podsjetit ćemo vas: %s", "Podsetićemo vas: %s"),
        "at" to v("u"),

        // ---------- Trip calendar ----------
        "View trips" to v("Pregled izleta"),
        "+ New trip" to v("+ Novi izlet"),
        "No trips yet. Tap New trip to plan your first one." to
                v("Još nema izleta. Dodirnite Novi izlet da planirate prvi."),
        "Map pin" to v("Oznaka na mapi", "Oznaka na karti", "Oznaka na mapi"),
        "Untitled trip" to v("Izlet bez naziva"),
        "Fish caught: %s" to v("Ulovljeno riba: %s"),
        "No fish caught" to v("Nema ulovljene ribe"),

        // ---------- Active stopwatch ----------
        "Duration (minutes)" to v("Trajanje (minuta)", "Trajanje (minuta)", "Trajanje (minuta)"),
        "STOPWATCH" to v("ŠTOPERICA", "ŠTOPERICA", "ŠTOPERICA"),
        "Stopwatch (finished)" to v("Štoperica (završena)", "Štoperica (završena)", "Štoperica (završena)"),
        "Continue stopwatch" to v("Nastavi štopericu", "Nastavi štopericu", "Nastavi štopericu"),
        "Open stopwatch" to v("Otvori štopericu", "Otvori štopericu", "Otvori štopericu"),
        "Catch report" to v("Izvještaj ulova", "Izvješće ulova", "Izveštaj ulova"),
        "Since last catch" to v("Od zadnjeg ulova", "Od zadnjeg ulova", "Od zadnjeg ulova"),
        "Average gap" to v("Prosječan razmak", "Prosječan razmak", "Prosečan razmak"),
        "Remaining %s of %s" to v("Preostalo %s od %s", "Preostalo %s od %s", "Preostalo %s od %s"),

        // ---------- Favourite friends ----------
        "You can have up to %s favourite friends. Remove a star first." to
                v("Možeš imati najviše %s omiljena prijatelja. Prvo ukloni jednu zvjezdicu.", "Možeš imati najviše %s omiljena prijatelja. Najprije ukloni jednu zvjezdicu.", "Možeš imati najviše %s omiljena prijatelja. Prvo ukloni jednu zvezdicu."),
        "Did you catch fish?" to v("Jesi li ulovio ribu?", "Jesi li ulovio ribu?", "Jesi li uhvatio ribu?"),
        "Not set. Tap the square to mark it." to
                v("Nije označeno. Dodirni kvadrat da označiš.", "Nije označeno. Dodirni kvadrat da označiš.", "Nije označeno. Dodirni kvadrat da označiš."),
        "Not set" to v("Nije označeno", "Nije označeno", "Nije označeno"),
        "Unlock phone" to v("Otključaj telefon", "Otključaj mobitel", "Otključaj telefon"),
        "Time is up" to v("Vrijeme je isteklo", "Vrijeme je isteklo", "Vreme je isteklo"),
        "REPORT" to v("IZVJEŠTAJ", "IZVJEŠĆE", "IZVEŠTAJ"),
        "START" to v("START", "START", "START"),
        "CATCH" to v("ULOV", "ULOV", "ULOV"),
        "CONTINUE" to v("NASTAVI", "NASTAVI", "NASTAVI"),
        "Pause" to v("Pauza", "Pauza", "Pauza"),
        "Finish" to v("Završi", "Završi", "Završi"),
        "Finish the stopwatch and open the report?" to
                v("Završiti štopericu i otvoriti izvještaj?", "Završiti štopericu i otvoriti izvješće?", "Završiti štopericu i otvoriti izveštaj?"),

        // ---------- Catch report ----------
        "Duration" to v("Trajanje", "Trajanje", "Trajanje"),
        "Total catches" to v("Ukupno ulova", "Ukupno ulova", "Ukupno ulova"),
        "Shortest gap" to v("Najkraći razmak", "Najkraći razmak", "Najkraći razmak"),
        "Longest gap" to v("Najduži razmak", "Najduži razmak", "Najduži razmak"),
        "FINAL LIST OF CATCHES" to v("KONAČNA LISTA ULOVA", "KONAČNA LISTA ULOVA", "KONAČNA LISTA ULOVA"),
        "No catches were recorded." to v("Nije zabilježen nijedan ulov.", "Nije zabilježen nijedan ulov.", "Nije zabilježen nijedan ulov."),
        "from start" to v("od starta", "od starta", "od starta"),
        "Share report" to v("Podijeli izvještaj", "Podijeli izvješće", "Podeli izveštaj"),
        "Reset stopwatch" to v("Poništi štopericu", "Poništi štopericu", "Poništi štopericu"),
        "Delete the recorded catches and start again?" to
                v("Obrisati zabilježene ulove i početi ispočetka?", "Obrisati zabilježene ulove i početi ispočetka?", "Obrisati zabilježene ulove i početi ispočetka?"),

        // ---------- Training stopwatch ----------
        "Training" to v("Trening", "Trening", "Trening"),
        "Training stopwatch" to v("Štoperica za trening", "Štoperica za trening", "Štoperica za trening"),
        "Training report" to v("Izvještaj treninga", "Izvješće treninga", "Izveštaj treninga"),
        "Training reports" to v("Izvještaji treninga", "Izvješća treninga", "Izveštaji treninga"),
        "No training reports yet." to v("Još nema izvještaja treninga.", "Još nema izvješća treninga.", "Još nema izveštaja treninga."),
        "Open in Maps" to v("Otvori na karti", "Otvori na karti", "Otvori na mapi"),
        "Delete report" to v("Obriši izvještaj", "Izbriši izvješće", "Obriši izveštaj"),
        "since start" to v("od starta", "od starta", "od starta"),
        "between catches" to v("između ulova", "između ulova", "između ulova"),
        "Delete this report?" to v("Obrisati ovaj izvještaj?", "Izbrisati ovo izvješće?", "Obrisati ovaj izveštaj?"),
        "Are you sure? The report will be deleted for good and this can not be undone." to
                v("Jeste li sigurni? Izvještaj će biti trajno obrisan i to se ne može poništiti.", "Jeste li sigurni? Izvješće će biti trajno izbrisano i to se ne može poništiti.", "Jeste li sigurni? Izveštaj će biti trajno obrisan i to se ne može poništiti."),
        "Yes, delete" to v("Da, obriši", "Da, izbriši", "Da, obriši"),

        // ---------- Friends' trips ----------
        "Friends' trips" to v("Izleti prijatelja"),
        "Friends since %s" to v("Prijatelji od %s"),
        "Friends' biggest catches" to v("Najveći ulovi prijatelja"),

        "Favourite" to v("Favorit"),
        "Other" to v("Drugo"),

        // ---------- Settings ----------
        "Minutes" to v("Minuta"),
        "Off" to v("Isključeno", "Isključeno", "Isključeno"),
        "Interval beep" to v("Zvučni signal u intervalu", "Zvučni signal u intervalu", "Zvučni signal u intervalu"),
        "Beep every…" to v("Signal svakih…", "Signal svakih…", "Signal svakih…"),
        "Enter 1 to 240 minutes." to v("Unesi od 1 do 240 minuta.", "Unesi od 1 do 240 minuta.", "Unesi od 1 do 240 minuta."),
        "Enter 1 to 1440 minutes." to v("Upišite od 1 do 1440 minuta."),

        // ---------- Catch analytics ----------
        "Catch statistics" to v("Statistika ulova", "Statistika ulova", "Statistika ulova"),
        "Log catches and the statistics will show here." to
                v("Upiši ulove i statistika će se prikazati ovdje.", "Upiši ulove i statistika će se prikazati ovdje.", "Upiši ulove i statistika će se prikazati ovdje."),
        "Summary" to v("Sažetak", "Sažetak", "Sažetak"),
        "Longest" to v("Najduža riba", "Najduža riba", "Najduža riba"),
        "Heaviest" to v("Najteža riba", "Najteža riba", "Najteža riba"),
        "Average length" to v("Prosječna dužina", "Prosječna dužina", "Prosječna dužina"),
        "Export season (PDF / CSV)" to v("Izvezi sezonu (PDF / CSV)", "Izvezi sezonu (PDF / CSV)", "Izvezi sezonu (PDF / CSV)"),
        "By species" to v("Po vrstama", "Po vrstama", "Po vrstama"),
        "By month" to v("Po mjesecima", "Po mjesecima", "Po mjesecima"),
        "By moon phase" to v("Po mjesečevoj fazi", "Po mjesečevoj fazi", "Po mjesečevoj fazi"),
        "You catch most at: %s" to v("Najviše loviš: %s", "Najviše loviš: %s", "Najviše loviš: %s"),
        "Top places" to v("Najbolja mjesta", "Najbolja mjesta", "Najbolja mjesta"),
        "PDF report" to v("PDF izvještaj", "PDF izvještaj", "PDF izvještaj"),
        "CSV (Excel)" to v("CSV (Excel)", "CSV (Excel)", "CSV (Excel)"),
        "Export season" to v("Izvoz sezone", "Izvoz sezone", "Izvoz sezone"),
        "Season report" to v("Izvještaj sezone", "Izvještaj sezone", "Izvještaj sezone"),

        // ---------- Home page ----------
        "Next trip" to v("Sljedeći izlazak", "Sljedeći izlazak", "Sledeći izlazak"),
        "No trip planned" to v("Nema planiranog izlaska", "Nema planiranog izlaska", "Nema planiranog izlaska"),
        "Trip" to v("Izlet", "Izlet", "Izlet"),
        "Today" to v("Danas", "Danas", "Danas"),
        "Tomorrow" to v("Sutra", "Sutra", "Sutra"),
        "In %s days" to v("Za %s dana", "Za %s dana", "Za %s dana"),
        "No catch" to v("Bez ulova", "Bez ulova", "Bez ulova"),
        "Gallery" to v("Galerija", "Galerija", "Galerija"),

        // ---------- Trip-card reminder labels (compact) ----------
        "Reminder: day before, 18:00" to v("Podsjetnik: dan prije, 18:00", "Podsjetnik: dan prije, 18:00", "Podsetnik: dan pre, 18:00"),
        "Reminder: same day, 07:00" to v("Podsjetnik: isti dan, 07:00", "Podsjetnik: isti dan, 07:00", "Podsetnik: isti dan, 07:00"),

        "No trip" to v("Bez izleta"),
        "today" to v("danas"),
        "tomorrow" to v("sutra"),

        "in %s days" to v("dana do izleta: %s"),
        "Plan trip" to v("Planiraj izlazak na vodu"),
        "Where" to v("Gdje", "Gdje", "Gde"),
        "Place (lake or river)" to v("Mjesto (jezero ili rijeka)", "Mjesto (jezero ili rijeka)", "Mesto (jezero ili reka)"),
        "Pick on map" to v("Odaberi na mapi", "Odaberi na karti", "Izaberi na mapi"),
        "When" to v("Kada"),
        "Remind me" to v("Podsjeti me", "Podsjeti me", "Podseti me"),
        "Weather on that day" to v("Vrijeme tog dana", "Vrijeme tog dana", "Vreme tog dana"),
        "Check weather" to v("Provjeri vrijeme", "Provjeri vrijeme", "Proveri vreme"),
        "Pick the place on the map, or type it above, then tap Check weather." to
                v("Odaberite mjesto na mapi ili ga upišite iznad, pa dodirnite Provjeri vrijeme.", "Odaberite mjesto na karti ili ga upišite iznad, pa dodirnite Provjeri vrijeme.", "Izaberite mesto na mapi ili ga upišite iznad, pa dodirnite Proveri vreme."),
        "Fishing by the moon phases" to v("Pecanje po mjesečevim mijenama", "Ribolov po mjesečevim mijenama", "Pecanje po mesečevim menama"),
        "Best feeding activity." to v("Najbolja aktivnost hranjenja."),
        "Fish are more aggressive." to v("Ribe su agresivnije."),
        "Great for early morning and evening fishing." to v("Odlično za pecanje rano ujutro i navečer.", "Odlično za ribolov rano ujutro i navečer.", "Odlično za pecanje rano ujutru i uveče."),
        "Moderate activity." to v("Umjerena aktivnost.", "Umjerena aktivnost.", "Umerena aktivnost."),
        "Fish feed around moonrise and moonset." to v("Ribe se hrane oko izlaska i zalaska Mjeseca.", "Ribe se hrane oko izlaska i zalaska Mjeseca.", "Ribe se hrane oko izlaska i zalaska Meseca."),
        "Fish feed heavily at night." to v("Ribe se intenzivno hrane noću."),
        "Daytime bite may be slower." to v("Danju ribe mogu slabije grabiti mamac."),
        "Similar to the first quarter." to v("Slično kao prva četvrt."),
        "Look for peak times at moonrise and moonset." to
                v("Najbolje vrijeme je oko izlaska i zalaska Mjeseca.", "Najbolje vrijeme je oko izlaska i zalaska Mjeseca.", "Najbolje vreme je oko izlaska i zalaska Meseca."),
        "General best times" to v("Općenito najbolja vremena", "Općenito najbolja vremena", "Opšte najbolje vreme"),
        "Moonrise and moonset" to v("Izlazak i zalazak Mjeseca", "Izlazak i zalazak Mjeseca", "Izlazak i zalazak Meseca"),
        "Dawn and dusk" to v("Zora i sumrak"),
        "Overhead and underfoot moon" to v("Mjesec iznad glave i ispod nogu", "Mjesec iznad glave i ispod nogu", "Mesec iznad glave i ispod nogu"),
        "The phase closest to that day is marked." to
                v("Označena je mijena najbliža tom danu.", "Označena je mijena najbliža tom danu.", "Označena je mena najbliža tom danu."),
        "Moon on that day" to v("Mjesec tog dana", "Mjesec tog dana", "Mesec tog dana"),
        "Photos of this trip" to v("Fotografije s ovog izleta", "Fotografije s ovog izleta", "Fotografije sa ovog izleta"),
        "Show photos from that day" to v("Prikaži fotografije tog dana"),
        "Add photos from my gallery" to v("Dodaj fotografije iz galerije"),
        "Delete this trip" to v("Obriši ovaj izlet", "Izbriši ovaj izlet", "Obriši ovaj izlet"),
        "Search for a place" to v("Pretraži mjesto", "Pretraži mjesto", "Pretraži mesto"),
        "Tap the map to drop a pin." to
                v("Dodirnite mapu da postavite oznaku.", "Dodirnite kartu da postavite oznaku.", "Dodirnite mapu da postavite oznaku."),
        "Use this place" to v("Koristi ovo mjesto", "Koristi ovo mjesto", "Koristi ovo mesto"),
        "Go" to v("Idi"),
        "Searching..." to v("Pretraživanje..."),
        "Couldn't find that place. Try another name or tap the map." to
                v("Nije moguće pronaći to mjesto. Probajte drugi naziv ili dodirnite mapu.", "Nije moguće pronaći to mjesto. Pokušajte s drugim nazivom ili dodirnite kartu.", "Nije moguće pronaći to mesto. Probajte drugi naziv ili dodirnite mapu."),
        "Pick the place" to v("Odaberi mjesto", "Odaberi mjesto", "Izaberi mesto"),
        "Delete this trip?" to v("Obrisati ovaj izlet?", "Izbrisati ovaj izlet?", "Obrisati ovaj izlet?"),
        "This can't be undone. Photos you added to this trip from your gallery are removed from the app. The pictures in your phone gallery are not touched." to
                v("Ovo se ne može poništiti. Fotografije koje ste dodali ovom izletu iz galerije bit će uklonjene iz aplikacije. Slike u galeriji vašeg telefona ostaju netaknute.", "Ovo se ne može poništiti. Fotografije koje ste dodali ovom izletu iz galerije bit će uklonjene iz aplikacije. Slike u galeriji vašeg telefona ostaju netaknute.", "Ovo se ne može poništiti. Fotografije koje ste dodali ovom izletu iz galerije biće uklonjene iz aplikacije. Slike u galeriji vašeg telefona ostaju netaknute."),
        "Delete" to v("Obriši", "Izbriši", "Obriši"),
        "Cancel" to v("Odustani"),
        "Save" to v("Sačuvaj", "Spremi", "Sačuvaj"),
        "Remove" to v("Ukloni"),
        "Share" to v("Podijeli", "Podijeli", "Podeli"),
        "Back" to v("Nazad", "Natrag", "Nazad"),
        "Fish" to v("Riba"),
        "Good morning" to v("Dobro jutro"),
        "Good afternoon" to v("Dobar dan"),
        "Good evening" to v("Dobro veče", "Dobra večer", "Dobro veče"),
        "An angler holding a big pike" to v("Ribolovac drži veliku štuku"),
        "NEXT TRIP" to v("SLJEDEĆI IZLET", "SLJEDEĆI IZLET", "SLEDEĆI IZLET"),
        "No trip planned yet. Tap Plan trip to start." to
                v("Još nema planiranog izleta. Dodirnite Planiraj izlet da počnete."),
        "WHAT DO YOU WANT TO DO?" to v("ŠTA ŽELITE URADITI?", "ŠTO ŽELITE UČINITI?", "ŠTA ŽELITE DA URADITE?"),
        "Calendar" to v("Kalendar"),
        "Previous month" to v("Prethodni mjesec", "Prethodni mjesec", "Prethodni mesec"),
        "Next month" to v("Sljedeći mjesec", "Sljedeći mjesec", "Sledeći mesec"),
        "Photo gallery" to v("Galerija fotografija"),
        "Biggest catch" to v("Najveći ulov"),
        "YOUR STATS" to v("VAŠA STATISTIKA"),
        "Trips" to v("Izleti"),
        "Catches" to v("Ulovi"),
        "Biggest" to v("Najveći"),
        "RECENT CATCH" to v("NAJNOVIJI ULOV"),
        "No catches yet. Tap Biggest catch to log one." to
                v("Još nema ulova. Dodirnite Najveći ulov da dodate prvi."),

        // ---------- Calendar / trip popup ----------
        "Fish caught" to v("Ulovljena riba"),
        "No fish" to v("Bez ribe"),
        "Trip to come" to v("Predstojeći izlet"),
        "No trip on this day." to v("Nema izleta na ovaj dan."),
        "+ Plan trip on this day" to v("+ Planiraj izlazak na vodu za ovaj dan"),

        // ---------- Photo share ----------
        "Your name on shared pictures" to v("Vaše ime na podijeljenim slikama", "Vaše ime na podijeljenim slikama", "Vaše ime na deljenim slikama"),
        "unknown date" to v("nepoznat datum"),
        "Date:" to v("Datum:"),
        "Trip:" to v("Izlet:"),
        "Venue:" to v("Lokacija:"),
        "Owner:" to v("Vlasnik:"),
        "Taken:" to v("Snimljeno:"),
        "Place:" to v("Mjesto:", "Mjesto:", "Mesto:"),
        "Weight: %s kg" to v("Težina: %s kg"),
        "shared with you" to v("podijeljeno s vama", "podijeljeno s vama", "podeljeno sa vama"),
        "Share photo" to v("Podijeli fotografiju", "Podijeli fotografiju", "Podeli fotografiju"),

        // ---------- Catch statistics ----------
        "No catches yet. Log your first fish below." to
                v("Još nema ulova. Ispod dodajte prvu ribu."),
        "Your %s biggest catches, with their pictures" to
                v("Vaši najveći ulovi sa slikama (najviše %s)"),
        "+ Log new catch" to v("+ Dodaj novi ulov"),
        "OTHER CATCHES" to v("OSTALI ULOVI"),
        "Other catches" to v("Ostali ulovi"),
        "Your top 5" to v("Vaših top 5"),
        "Add photos" to v("Dodaj fotografije"),
        "Photos" to v("Fotografije"),
        "Species, for example Pike" to v("Vrsta, na primjer štuka", "Vrsta, na primjer štuka", "Vrsta, na primer štuka"),
        "Length in cm" to v("Dužina u cm"),
        "Weight in kg (optional)" to v("Težina u kg (neobavezno)"),
        "Venue, for example Lake Lipno" to v("Lokacija, na primjer jezero Lipno", "Lokacija, na primjer jezero Lipno", "Lokacija, na primer jezero Lipno"),
        "Date (YYYY-MM-DD)" to v("Datum (YYYY-MM-DD)"),
        "Add photo" to v("Dodaj fotografiju"),
        "Change photo" to v("Promijeni fotografiju", "Promijeni fotografiju", "Promeni fotografiju"),
        "Couldn't read that picture." to v("Nije moguće pročitati tu sliku."),
        "Log a catch" to v("Dodaj ulov"),
        "Edit catch" to v("Uredi ulov", "Uredi ulov", "Izmeni ulov"),
        "Enter the length in cm." to v("Unesite dužinu u cm."),
        "The weight must be a number." to v("Težina mora biti broj."),
        "Enter the date like 2026-11-14." to v("Unesite datum u obliku 2026-11-14."),
        "Locating place..." to v("Određivanje mjesta...", "Određivanje mjesta...", "Određivanje mesta..."),
        "Place unknown" to v("Mjesto nepoznato", "Mjesto nepoznato", "Mesto nepoznato"),
        "Add to trip" to v("Dodaj na izlet"),
        "Looking for your photos..." to v("Tražim vaše fotografije..."),
        "Add photos from my gallery to a trip" to v("Dodaj fotografije iz galerije na izlet"),
        "Import a shared photo" to v("Uvezi podijeljenu fotografiju", "Uvezi podijeljenu fotografiju", "Uvezi deljenu fotografiju"),
        "Allow access to my photos" to v("Dozvoli pristup mojim fotografijama", "Dopusti pristup mojim fotografijama", "Dozvoli pristup mojim fotografijama"),
        "Allow photo locations (shows the place of Random photos)" to
                v("Dozvoli lokacije fotografija (prikazuje mjesto nasumičnih fotografija)", "Dopusti lokacije fotografija (prikazuje mjesto nasumičnih fotografija)", "Dozvoli lokacije fotografija (prikazuje mesto nasumičnih fotografija)"),
        "Random" to v("Nasumično"),
        "%s photos taken outside your trips" to v("Snimljeno izvan izleta: %s"),
        "Nothing from colleagues yet. Ask them to share a photo with you, then tap Import a shared photo." to
                v("Još ništa od kolega. Zamolite ih da podijele fotografiju s vama, pa dodirnite Uvezi podijeljenu fotografiju.", "Još ništa od kolega. Zamolite ih da podijele fotografiju s vama, pa dodirnite Uvezi podijeljenu fotografiju.", "Još ništa od kolega. Zamolite ih da podele fotografiju sa vama, pa dodirnite Uvezi deljenu fotografiju."),
        "No photos found on the dates of your trips." to v("Nema fotografija na datume vaših izleta."),
        "All" to v("Sve"),
        "My photos" to v("Moje fotografije"),
        "From colleagues" to v("Od kolega"),
        "Added to this trip" to v("Dodano ovom izletu", "Dodano ovom izletu", "Dodato ovom izletu"),
        "Couldn't read your photos." to v("Nije moguće pročitati vaše fotografije."),
        "%s photos and %s in Random." to v("Fotografije: %s, nasumične: %s."),
        "Your name on shared photos: %s (tap your name on the welcome page to change it)." to
                v("Vaše ime na podijeljenim fotografijama: %s (dodirnite svoje ime na početnoj stranici da ga promijenite).", "Vaše ime na podijeljenim fotografijama: %s (dodirnite svoje ime na početnoj stranici da ga promijenite).", "Vaše ime na deljenim fotografijama: %s (dodirnite svoje ime na početnoj stranici da ga promenite)."),
        "Tap a photo to open it." to v("Dodirnite fotografiju da je otvorite."),
        "Adding the photo..." to v("Dodavanje fotografije..."),
        "Photo added to %s." to v("Fotografija dodana: %s.", "Fotografija dodana: %s.", "Fotografija dodata: %s."),
        "%d photos added to %s." to v("Dodano fotografija: %d (%s).", "Dodano fotografija: %d (%s).", "Dodato fotografija: %d (%s)."),
        "%d couldn't be read." to v("Nije moguće pročitati: %d.", "Nije moguće pročitati: %d.", "Nije moguće pročitati: %d."),
        "the trip" to v("izlet"),
        "Remove this photo from the trip?" to v("Ukloniti ovu fotografiju s izleta?", "Ukloniti ovu fotografiju s izleta?", "Ukloniti ovu fotografiju sa izleta?"),
        "The picture in your phone gallery is not touched." to v("Slika u galeriji vašeg telefona ostaje netaknuta."),

        // ---------- Photo gallery: add picked photos to a trip ----------
        "Plan a trip first, then add photos to it." to v("Prvo isplanirajte izlet, pa mu dodajte fotografije."),
        "Add to which trip?" to v("Dodati na koji izlet?"),
        "Preparing the photo..." to v("Priprema fotografije..."),
        "Couldn't prepare the photo." to v("Nije moguće pripremiti fotografiju."),

        // ---------- Shared photos ----------
        "Fishing photo from %s: %s, %s." to v("Ribolovna fotografija od %s: %s, %s."),
        "In the MYFISHING app open Photo gallery > Import a shared photo." to
                v("U aplikaciji MYFISHING otvorite Galerija fotografija > Uvezi podijeljenu fotografiju.", "U aplikaciji MYFISHING otvorite Galerija fotografija > Uvezi podijeljenu fotografiju.", "U aplikaciji MYFISHING otvorite Galerija fotografija > Uvezi deljenu fotografiju."),
        "Share photo with a colleague" to v("Podijeli fotografiju s kolegom", "Podijeli fotografiju s kolegom", "Podeli fotografiju sa kolegom"),
        "Sharing is not set up yet. Add the FileProvider to the manifest." to
                v("Dijeljenje još nije postavljeno. Dodajte FileProvider u manifest.", "Dijeljenje još nije postavljeno. Dodajte FileProvider u manifest.", "Deljenje još nije podešeno. Dodajte FileProvider u manifest."),
        "That file is not a photo shared from the MYFISHING app." to
                v("Ta datoteka nije fotografija podijeljena iz aplikacije MYFISHING.", "Ta datoteka nije fotografija podijeljena iz aplikacije MYFISHING.", "Ta datoteka nije fotografija podeljena iz aplikacije MYFISHING."),
        "Couldn't save the photo." to v("Nije moguće sačuvati fotografiju.", "Nije moguće spremiti fotografiju.", "Nije moguće sačuvati fotografiju."),
        "Unknown" to v("Nepoznato"),
        "That photo is already in your gallery." to v("Ta fotografija je već u vašoj galeriji."),
        "Photo from %s added to your gallery." to v("Fotografija od %s dodana je u vašu galeriju.", "Fotografija od %s dodana je u vašu galeriju.", "Fotografija od %s dodata je u vašu galeriju."),
        "Looking for photos from %s..." to v("Tražim fotografije od %s..."),
        "%s photos. Tap one to open it. Press and hold a photo you added to remove it." to
                v("Fotografije: %s. Dodirnite fotografiju da je otvorite. Dugo pritisnite fotografiju koju ste dodali da je uklonite."),
        "No photos yet. Pictures taken on %s appear here automatically, or add one from your gallery." to
                v("Još nema fotografija. Slike snimljene %s pojavljuju se ovdje automatski, ili dodajte jednu iz galerije.", "Još nema fotografija. Slike snimljene %s pojavljuju se ovdje automatski, ili dodajte jednu iz galerije.", "Još nema fotografija. Slike snimljene %s pojavljuju se ovde automatski, ili dodajte jednu iz galerije."),
        "Allow access to your photos to see the pictures taken on %s, or add one from your gallery." to
                v("Dozvolite pristup fotografijama da vidite slike snimljene %s, ili dodajte jednu iz galerije.", "Dopustite pristup fotografijama da vidite slike snimljene %s, ili dodajte jednu iz galerije.", "Dozvolite pristup fotografijama da vidite slike snimljene %s, ili dodajte jednu iz galerije."),

        // ---------- Weather ----------
        "Loading the forecast..." to v("Učitavanje prognoze..."),
        "Type the place or pick it on the map first." to
                v("Prvo upišite mjesto ili ga odaberite na mapi.", "Prvo upišite mjesto ili ga odaberite na karti.", "Prvo upišite mesto ili ga izaberite na mapi."),
        "Couldn't find \"%s\". Try the map instead." to
                v("Nije moguće pronaći \"%s\". Probajte s mapom.", "Nije moguće pronaći \"%s\". Pokušajte s kartom.", "Nije moguće pronaći \"%s\". Probajte sa mapom."),
        "The app has no internet permission yet. Add the INTERNET line to AndroidManifest.xml." to
                v("Aplikacija još nema dozvolu za internet. Dodajte liniju INTERNET u AndroidManifest.xml."),
        "No internet connection." to v("Nema internetske veze."),
        "Couldn't reach the weather service. Check your connection." to
                v("Nije moguće doći do vremenske službe. Provjerite vezu.", "Nije moguće doći do vremenske službe. Provjerite vezu.", "Nije moguće doći do vremenske službe. Proverite vezu."),
        "Something went wrong." to v("Nešto je pošlo po zlu."),
        "Pick a date" to v("Odaberite datum", "Odaberite datum", "Izaberite datum"),
        "Change date" to v("Promijeni datum", "Promijeni datum", "Promeni datum"),
        "Pick a date first." to v("Prvo odaberite datum.", "Prvo odaberite datum.", "Prvo izaberite datum."),
        "No forecast for %s. Forecasts reach about 16 days ahead, and a few weeks back." to
                v("Nema prognoze za %s. Prognoze dosežu otprilike 16 dana unaprijed i nekoliko sedmica unazad.", "Nema prognoze za %s. Prognoze dosežu otprilike 16 dana unaprijed i nekoliko tjedana unazad.", "Nema prognoze za %s. Prognoze dosežu otprilike 16 dana unapred i nekoliko nedelja unazad."),
        "%s° to %s° C" to v("%s° do %s° C"),
        "Rain chance %s, %s mm" to v("Vjerovatnoća kiše %s, %s mm", "Vjerojatnost kiše %s, %s mm", "Verovatnoća kiše %s, %s mm"),
        "Wind up to %s km/h" to v("Vjetar do %s km/h", "Vjetar do %s km/h", "Vetar do %s km/h"),
        "Sunrise %s" to v("Izlazak sunca %s"),
        "Sunset %s" to v("Zalazak sunca %s"),
        "Air pressure %s hPa" to v("Zračni pritisak %s hPa", "Tlak zraka %s hPa", "Vazdušni pritisak %s hPa"),
        "%s to %s" to v("%s do %s"),
        "No map position yet. The place name is used to find it." to
                v("Još nema položaja na mapi. Za pronalaženje se koristi naziv mjesta.", "Još nema položaja na karti. Za pronalaženje se koristi naziv mjesta.", "Još nema položaja na mapi. Za pronalaženje se koristi naziv mesta."),

        // ---------- Weather codes ----------
        "Clear sky" to v("Vedro nebo"),
        "Mostly clear" to v("Pretežno vedro"),
        "Partly cloudy" to v("Djelomično oblačno", "Djelomično oblačno", "Delimično oblačno"),
        "Overcast" to v("Oblačno"),
        "Fog" to v("Magla"),
        "Drizzle" to v("Sitna kiša"),
        "Freezing drizzle" to v("Ledena sitna kiša"),
        "Rain" to v("Kiša"),
        "Freezing rain" to v("Ledena kiša"),
        "Snow" to v("Snijeg", "Snijeg", "Sneg"),
        "Rain showers" to v("Pljuskovi"),
        "Snow showers" to v("Snježni pljuskovi", "Snježni pljuskovi", "Snežni pljuskovi"),
        "Thunderstorm" to v("Grmljavina"),
        "Thunderstorm with hail" to v("Grmljavina s gradom", "Grmljavina s tučom", "Grmljavina sa gradom"),
        "Weather unknown" to v("Vrijeme nepoznato", "Vrijeme nepoznato", "Vreme nepoznato"),

        // ---------- Moon ----------
        "Pick a date to see the moon." to v("Odaberite datum da vidite mjesec.", "Odaberite datum da vidite mjesec.", "Izaberite datum da vidite mesec."),
        "%s%% lit" to v("%s%% osvijetljeno", "%s%% osvijetljeno", "%s%% osvetljeno"),
        "day %s of 29" to v("dan %s od 29"),
        "Moon influence on fishing: %s of 5." to v("Uticaj mjeseca na ribolov: %s od 5.", "Utjecaj mjeseca na ribolov: %s od 5.", "Uticaj meseca na ribolov: %s od 5."),
        "Next full moon %s" to v("Sljedeći pun mjesec %s", "Sljedeći pun mjesec %s", "Sledeći pun mesec %s"),
        "next new moon %s" to v("sljedeći mladi mjesec %s", "sljedeći mladi mjesec %s", "sledeći mladi mesec %s"),
        "New moon" to v("Mladi mjesec", "Mladi mjesec", "Mladi mesec"),
        "Waxing crescent" to v("Rastući srp"),
        "First quarter" to v("Prva četvrt"),
        "Waxing gibbous" to v("Rastući mjesec", "Rastući mjesec", "Rastući mesec"),
        "Full moon" to v("Pun mjesec", "Pun mjesec", "Pun mesec"),
        "Waning gibbous" to v("Opadajući mjesec", "Opadajući mjesec", "Opadajući mesec"),
        "Last quarter" to v("Posljednja četvrt", "Posljednja četvrt", "Poslednja četvrt"),
        "Waning crescent" to v("Opadajući srp"),
        "Waxing" to v("Mjesec raste", "Mjesec raste", "Mesec raste"),
        "Waning" to v("Mjesec opada", "Mjesec opada", "Mesec opada"),
        "Peak lunar influence: fish are often most active around dawn and dusk." to
                v("Najjači uticaj mjeseca: riba je često najaktivnija oko zore i sumraka.", "Najjači utjecaj mjeseca: riba je često najaktivnija oko zore i sumraka.", "Najjači uticaj meseca: riba je često najaktivnija oko zore i sumraka."),
        "Strong lunar influence, close to a new or full moon." to
                v("Jak uticaj mjeseca, blizu mladog ili punog mjeseca.", "Jak utjecaj mjeseca, blizu mladog ili punog mjeseca.", "Jak uticaj meseca, blizu mladog ili punog meseca."),
        "Moderate lunar influence." to v("Umjeren uticaj mjeseca.", "Umjeren utjecaj mjeseca.", "Umeren uticaj meseca."),
        "Weak lunar influence." to v("Slab uticaj mjeseca.", "Slab utjecaj mjeseca.", "Slab uticaj meseca."),
        "Quarter moon: the lunar influence is at its lowest." to
                v("Četvrt mjeseca: uticaj mjeseca je najslabiji.", "Četvrt mjeseca: utjecaj mjeseca je najslabiji.", "Četvrt meseca: uticaj meseca je najslabiji."),

        // ---------- Barometric pressure ----------
        "Rising fast" to v("Brzo raste"),
        "Rising" to v("Raste"),
        "Steady" to v("Stabilan"),
        "Falling" to v("Pada"),
        "Falling fast" to v("Brzo pada"),
        "Pressure dropping quickly: fish can be on edge, and a front may be close." to
                v("Pritisak brzo pada: riba može biti nemirna, a front je možda blizu.", "Tlak brzo pada: riba može biti nemirna, a fronta je možda blizu.", "Pritisak brzo pada: riba može biti nemirna, a front je možda blizu."),
        "Pressure climbing quickly: fishing is often slow for a few hours." to
                v("Pritisak brzo raste: ribolov je često slab nekoliko sati.", "Tlak brzo raste: ribolov je često slab nekoliko sati.", "Pritisak brzo raste: ribolov je često slab nekoliko sati."),
        "Slowly falling pressure: often a good feeding window." to
                v("Pritisak polako pada: često je to dobar period za ishranu ribe.", "Tlak polako pada: često je to dobar period za hranjenje ribe.", "Pritisak polako pada: često je to dobar period za ishranu ribe."),
        "High, stable pressure: bright conditions, and fish may sit deeper." to
                v("Visok, stabilan pritisak: vedro vrijeme, a riba se može zadržavati dublje.", "Visok, stabilan tlak: vedro vrijeme, a riba se može zadržavati dublje.", "Visok, stabilan pritisak: vedro vreme, a riba se može zadržavati dublje."),
        "Low pressure: unsettled weather, so expect changeable bites." to
                v("Nizak pritisak: nestabilno vrijeme, pa očekujte promjenjivu aktivnost ribe.", "Nizak tlak: nestabilno vrijeme, pa očekujte promjenjivu aktivnost ribe.", "Nizak pritisak: nestabilno vreme, pa očekujte promenljivu aktivnost ribe."),
        "Pressure recovering: bites usually improve once it levels off." to
                v("Pritisak se oporavlja: aktivnost ribe obično se poboljša kad se ustali.", "Tlak se oporavlja: aktivnost ribe obično se poboljša kad se ustali.", "Pritisak se oporavlja: aktivnost ribe obično se poboljša kad se ustali."),
        "Normal, steady pressure: reliable conditions." to
                v("Normalan, stabilan pritisak: pouzdani uslovi.", "Normalan, stabilan tlak: pouzdani uvjeti.", "Normalan, stabilan pritisak: pouzdani uslovi."),
        "Steady pressure." to v("Stabilan pritisak.", "Stabilan tlak.", "Stabilan pritisak."),

        // ---------- Login ----------
        "Welcome" to v("Dobro došli"),
        "Welcome, %s!" to v("Dobro došli, %s!"),
        "Plan your trips and share them with your fishing friends." to
                v("Planirajte izlete i podijelite ih s prijateljima ribolovcima.", "Planirajte izlete i podijelite ih s prijateljima ribolovcima.", "Planirajte izlete i podelite ih sa prijateljima ribolovcima."),
        "Create account" to v("Napravi račun", "Izradi račun", "Napravi nalog"),
        "Log in" to v("Prijavi se"),
        "Your name" to v("Vaše ime"),
        "Email" to v("E-mail"),
        "Password" to v("Lozinka"),
        "Choose a password" to v("Odaberite lozinku", "Odaberite lozinku", "Izaberite lozinku"),
        "Show password" to v("Prikaži"),
        "Hide password" to v("Sakrij"),
        "At least %s characters." to v("Najmanje %s znakova."),
        "Forgot your password?" to v("Zaboravili ste lozinku?"),
        "Please wait..." to v("Pričekajte...", "Pričekajte...", "Sačekajte..."),
        "Type your name." to v("Upišite svoje ime."),
        "Type your password." to v("Upišite lozinku."),
        "Type your email above first." to v("Prvo upišite e-mail iznad."),
        "That email address doesn't look right." to v("Ta e-mail adresa ne izgleda ispravno."),
        "The password needs at least %s characters." to v("Lozinka mora imati najmanje %s znakova."),
        "The password is too weak. Use at least 8 characters." to v("Lozinka je preslaba. Koristite najmanje 8 znakova."),
        "Wrong email or password." to v("Pogrešan e-mail ili lozinka."),
        "An account with this email already exists. Log in instead." to
                v("Račun s ovim e-mailom već postoji. Prijavite se.", "Račun s ovom e-mail adresom već postoji. Prijavite se.", "Nalog sa ovim e-mailom već postoji. Prijavite se."),
        "Confirm your email first: open the link we sent you, then log in." to
                v("Prvo potvrdite e-mail: otvorite link koji smo vam poslali, pa se prijavite.", "Prvo potvrdite e-mail adresu: otvorite poveznicu koju smo vam poslali, a zatim se prijavite.", "Prvo potvrdite e-mail: otvorite link koji smo vam poslali, pa se prijavite."),
        "We sent a confirmation link to %s. Open it, then log in here." to
                v("Poslali smo link za potvrdu na %s. Otvorite ga, pa se prijavite ovdje.", "Poslali smo poveznicu za potvrdu na %s. Otvorite je, a zatim se prijavite ovdje.", "Poslali smo link za potvrdu na %s. Otvorite ga, pa se prijavite ovde."),
        "We sent you an email with a link to choose a new password." to
                v("Poslali smo vam e-mail s linkom za novu lozinku.", "Poslali smo vam e-mail s poveznicom za novu lozinku.", "Poslali smo vam e-mail sa linkom za novu lozinku."),
        "Too many tries. Wait a minute and try again." to
                v("Previše pokušaja. Pričekajte minutu i pokušajte ponovo.", "Previše pokušaja. Pričekajte minutu i pokušajte ponovno.", "Previše pokušaja. Sačekajte minut i pokušajte ponovo."),
        "Please log in again." to v("Prijavite se ponovo.", "Prijavite se ponovno.", "Prijavite se ponovo."),

        // ---------- Friends ----------
        "Friends" to v("Prijatelji"),
        "Add a friend" to v("Dodaj prijatelja"),
        "Search by name or email, then send a request. When they accept, you see each other's trips in the calendar." to
                v("Potražite prijatelja po imenu ili e-mailu i pošaljite zahtjev. Kad prihvati, vidjet ćete izlete jedno drugog u kalendaru.", "Potražite prijatelja po imenu ili e-mail adresi i pošaljite zahtjev. Kad prihvati, vidjet ćete međusobne izlete u kalendaru.", "Potražite prijatelja po imenu ili e-mailu i pošaljite zahtev. Kad prihvati, videćete izlete jedno drugog u kalendaru."),
        "Name or email" to v("Ime ili e-mail", "Ime ili e-mail adresa", "Ime ili e-mail"),
        "Add friend" to v("Dodaj"),
        "Friend" to v("Prijatelj"),
        "Request sent" to v("Zahtjev poslan", "Zahtjev poslan", "Zahtev poslat"),
        "Nobody found with that name." to
                v("Niko nije pronađen s tim imenom.", "Nitko nije pronađen s tim imenom.", "Niko nije pronađen sa tim imenom."),
        "Search isn't available right now. Type the full email to send a request." to
                v("Pretraga trenutno nije dostupna. Upišite cijeli e-mail da pošaljete zahtjev.", "Pretraga trenutno nije dostupna. Upišite cijelu e-mail adresu da pošaljete zahtjev.", "Pretraga trenutno nije dostupna. Upišite ceo e-mail da pošaljete zahtev."),
        "Send request" to v("Pošalji zahtjev", "Pošalji zahtjev", "Pošalji zahtev"),
        "Request sent. You'll see their trips once they accept." to
                v("Zahtjev poslan. Vidjet ćete njihove izlete kad prihvate.", "Zahtjev je poslan. Vidjet ćete njihove izlete kad ga prihvate.", "Zahtev poslat. Videćete njihove izlete kad prihvate."),
        "You are now friends!" to v("Sada ste prijatelji!"),
        "Nobody uses the app with that email yet." to
                v("Niko još ne koristi aplikaciju s tim e-mailom.", "Nitko još ne koristi aplikaciju s tom e-mail adresom.", "Niko još ne koristi aplikaciju sa tim e-mailom."),
        "That's your own email." to v("To je vaš e-mail."),
        "Loading..." to v("Učitavanje..."),
        "Couldn't load your friends." to v("Nije moguće učitati prijatelje."),
        "Friend requests" to v("Zahtjevi za prijateljstvo", "Zahtjevi za prijateljstvo", "Zahtevi za prijateljstvo"),
        "Accept" to v("Prihvati"),
        "Decline" to v("Odbij"),
        "My friends" to v("Moji prijatelji"),
        "No friends yet. Add one above." to v("Još nemate prijatelja. Dodajte ih iznad."),
        "Remove %s" to v("Ukloni: %s"),
        "Remove %s?" to v("Ukloniti: %s?"),
        "You will no longer see each other's trips." to
                v("Više nećete vidjeti izlete jedno drugog.", "Više nećete vidjeti međusobne izlete.", "Više nećete videti izlete jedno drugog."),
        "Waiting for an answer" to v("Čeka se odgovor"),

        // ---------- My account ----------
        "My account" to v("Moj račun", "Moj račun", "Moj nalog"),
        "Me" to v("Ja"),
        "Change name" to v("Promijeni ime", "Promijeni ime", "Promeni ime"),
        "Sharing" to v("Dijeljenje", "Dijeljenje", "Deljenje"),
        "Your trips are shared with the friends you accept. Catches and photos stay on your phone for now." to
                v("Vaši izleti su podijeljeni s prijateljima koje prihvatite. Ulovi i fotografije zasad ostaju na vašem telefonu.", "Vaši izleti dijele se s prijateljima koje prihvatite. Ulovi i fotografije zasad ostaju na vašem mobitelu.", "Vaši izleti su podeljeni sa prijateljima koje prihvatite. Ulovi i fotografije zasad ostaju na vašem telefonu."),
        "Log out" to v("Odjavi se"),
        "Log out?" to v("Odjaviti se?"),
        "Your trips stay on this phone. Log in again to share them." to
                v("Vaši izleti ostaju na ovom telefonu. Prijavite se ponovo da ih dijelite.", "Vaši izleti ostaju na ovom mobitelu. Prijavite se ponovno da ih dijelite.", "Vaši izleti ostaju na ovom telefonu. Prijavite se ponovo da ih delite."),
        "A new version of the app is available." to v("Dostupna je nova verzija aplikacije.", "Dostupna je nova inačica aplikacije.", "Dostupna je nova verzija aplikacije."),
        "New version %s" to v("Nova verzija %s", "Nova inačica %s", "Nova verzija %s"),
        "Download" to v("Preuzmi"),
        "Later" to v("Kasnije", "Kasnije", "Kasnije"),

        // ---------- Catches as pictures ----------
        "Share as picture" to v("Podijeli kao sliku", "Podijeli kao sliku", "Podeli kao sliku"),
        "Share catch as a picture" to v("Podijeli ulov kao sliku", "Podijeli ulov kao sliku", "Podeli ulov kao sliku"),
        "Add a photo, the length and the weight. Your biggest catches then show here, ready to share." to
                v("Dodajte fotografiju, dužinu i težinu. Vaši najveći ulovi tada se prikazuju ovdje, spremni za dijeljenje.", "Dodajte fotografiju, duljinu i težinu. Vaši najveći ulovi tada se prikazuju ovdje, spremni za dijeljenje.", "Dodajte fotografiju, dužinu i težinu. Vaši najveći ulovi tada se prikazuju ovde, spremni za deljenje."),

        // ---------- Onboarding ----------
        "Welcome to MyFishing" to v("Dobro došli u MyFishing", "Dobro došli u MyFishing", "Dobro došli u MyFishing"),
        "Plan a trip: tap 'Plan a water trip' and pick the place and the day." to
                v("Planirajte izlet: dodirnite „Planiraj izlazak na vodu“ i izaberite mjesto i dan.", "Planirajte izlet: dodirnite „Planiraj izlazak na vodu“ i odaberite mjesto i dan.", "Planirajte izlet: dodirnite „Planiraj izlazak na vodu“ i izaberite mesto i dan."),
        "Log your fish under 'Biggest catch' and share it as a picture." to
                v("Upišite ulov u „Najveći ulov“ i podijelite ga kao sliku.", "Upišite ulov u „Najveći ulov“ i podijelite ga kao sliku.", "Upišite ulov u „Najveći ulov“ i podelite ga kao sliku."),
        "Add friends under 'Friends' to share trips and see their new photos." to
                v("Dodajte prijatelje u „Prijatelji“ da dijelite izlete i vidite njihove nove fotografije.", "Dodajte prijatelje u „Prijatelji“ da dijelite izlete i vidite njihove nove fotografije.", "Dodajte prijatelje u „Prijatelji“ da delite izlete i vidite njihove nove fotografije."),
        "Let's go" to v("Idemo", "Idemo", "Idemo"),

        // ---------- Privacy ----------
        "Privacy" to v("Privatnost", "Privatnost", "Privatnost"),
        "Privacy policy" to v("Politika privatnosti", "Politika privatnosti", "Politika privatnosti"),
        "We store your name, email, trips, catches and photos only to run the app. Only you and the friends you accept can see them." to
                v("Čuvamo vaše ime, email, izlete, ulove i fotografije samo da bi aplikacija radila. Vidite ih samo vi i prijatelji koje prihvatite.", "Čuvamo vaše ime, email, izlete, ulove i fotografije samo da bi aplikacija radila. Vide ih samo vi i prijatelji koje prihvatite.", "Čuvamo vaše ime, email, izlete, ulove i fotografije samo da bi aplikacija radila. Vidite ih samo vi i prijatelji koje prihvatite."),
        "Delete my account" to v("Obriši moj račun", "Obriši moj račun", "Obriši moj nalog"),
        "Delete my account?" to v("Obrisati moj račun?", "Obrisati moj račun?", "Obrisati moj nalog?"),
        "Your account, your trips, catches and photos on the server, and your friendships will be deleted for good. This cannot be undone. Data on this phone stays." to
                v("Vaš račun, izleti, ulovi i fotografije na serveru te prijateljstva bit će trajno obrisani. Ovo se ne može poništiti. Podaci na ovom telefonu ostaju.", "Vaš račun, izleti, ulovi i fotografije na poslužitelju te prijateljstva bit će trajno obrisani. Ovo se ne može poništiti. Podaci na ovom mobitelu ostaju.", "Vaš nalog, izleti, ulovi i fotografije na serveru i prijateljstva biće trajno obrisani. Ovo se ne može poništiti. Podaci na ovom telefonu ostaju."),
        "Continue" to v("Nastavi", "Nastavi", "Nastavi"),
        "Are you sure?" to v("Jeste li sigurni?"),
        "Last chance: delete the account for good?" to v("Zadnja šansa: trajno obrisati račun?", "Zadnja prilika: trajno obrisati račun?", "Poslednja šansa: trajno obrisati nalog?"),
        "Deleting the account..." to v("Brišem račun...", "Brišem račun...", "Brišem nalog..."),
        "Your account was deleted." to v("Vaš račun je obrisan.", "Vaš račun je obrisan.", "Vaš nalog je obrisan."),
        "What we collect: your name, email address, the trips, catches and photos you add, and your friendships. Why: only to run the app and to share your trips with the friends you accept.\n\nWho can see it: you, and the friends you accepted (only the trips you share, with the catches and photos from those trips). Nobody else. To send you a friend request, other users can find you by name or email; they see only your name and a shortened email. We do not sell data and we show no ads.\n\nWhere it is kept: on this phone, and on a private server (Supabase) in the European Union or the cloud region chosen by the owner. Photos are kept in a private store.\n\nCrash reports: if the app crashes, a short technical report (app version, phone model and the error) is sent so the problem can be fixed. It has no photos or personal content.\n\nYour rights: you can change your name, and you can delete your account at any time (My account > Delete my account). Everything stored on the server about you is then deleted for good.\n\nOwner of the app: Ana Primjer. Questions: ask the owner through the app or in person." to
                v("Šta čuvamo: vaše ime, email adresu, izlete, ulove i fotografije koje dodate te prijateljstva. Zašto: samo da bi aplikacija radila i da biste dijelili izlete s prijateljima koje prihvatite.\n\nKo to vidi: vi i prijatelji koje ste prihvatili (samo izlete koje dijelite, s ulovima i fotografijama s tih izleta). Niko drugi. Da bi vam poslali zahtjev za prijateljstvo, drugi korisnici vas mogu pronaći po imenu ili e-mailu; vide samo vaše ime i skraćeni e-mail. Ne prodajemo podatke i ne prikazujemo reklame.\n\nGdje se čuva: na ovom telefonu i na privatnom serveru (Supabase). Fotografije su u privatnom skladištu.\n\nIzvještaji o rušenju: ako se aplikacija sruši, šalje se kratak tehnički izvještaj (verzija aplikacije, model telefona i greška) da se problem ispravi. Ne sadrži fotografije ni lični sadržaj.\n\nVaša prava: možete promijeniti ime i u svakom trenutku obrisati račun (Moj račun > Obriši moj račun). Sve što je o vama na serveru tada se trajno briše.\n\nVlasnik aplikacije: Ana Primjer. Pitanja: obratite se vlasniku preko aplikacije ili lično.", "Što čuvamo: vaše ime, e-adresu, izlete, ulove i fotografije koje dodate te prijateljstva. Zašto: samo da bi aplikacija radila i da biste dijelili izlete s prijateljima koje prihvatite.\n\nTko to vidi: vi i prijatelji koje ste prihvatili (samo izlete koje dijelite, s ulovima i fotografijama s tih izleta). Nitko drugi. Da bi vam poslali zahtjev za prijateljstvo, drugi korisnici mogu vas pronaći po imenu ili e-adresi; vide samo vaše ime i skraćenu e-adresu. Ne prodajemo podatke i ne prikazujemo reklame.\n\nGdje se čuva: na ovom mobitelu i na privatnom poslužitelju (Supabase). Fotografije su u privatnom spremištu.\n\nIzvješća o rušenju: ako se aplikacija sruši, šalje se kratko tehničko izvješće (inačica aplikacije, model mobitela i pogreška) da se problem ispravi. Ne sadrži fotografije ni osobni sadržaj.\n\nVaša prava: možete promijeniti ime i u svakom trenutku obrisati račun (Moj račun > Obriši moj račun). Sve što je o vama na poslužitelju tada se trajno briše.\n\nVlasnik aplikacije: Ana Primjer. Pitanja: obratite se vlasniku preko aplikacije ili osobno.", "Šta čuvamo: vaše ime, imejl adresu, izlete, ulove i fotografije koje dodate i prijateljstva. Zašto: samo da bi aplikacija radila i da biste delili izlete sa prijateljima koje prihvatite.\n\nKo to vidi: vi i prijatelji koje ste prihvatili (samo izlete koje delite, sa ulovima i fotografijama sa tih izleta). Niko drugi. Da bi vam poslali zahtev za prijateljstvo, drugi korisnici vas mogu pronaći po imenu ili imejlu; vide samo vaše ime i skraćeni imejl. Ne prodajemo podatke i ne prikazujemo reklame.\n\nGde se čuva: na ovom telefonu i na privatnom serveru (Supabase). Fotografije su u privatnom skladištu.\n\nIzveštaji o rušenju: ako se aplikacija sruši, šalje se kratak tehnički izveštaj (verzija aplikacije, model telefona i greška) da se problem ispravi. Ne sadrži fotografije ni lični sadržaj.\n\nVaša prava: možete promeniti ime i u svakom trenutku obrisati nalog (Moj nalog > Obriši moj nalog). Sve što je o vama na serveru tada se trajno briše.\n\nVlasnik aplikacije: Ana Primjer. Pitanja: obratite se vlasniku preko aplikacije ili lično."),
        "Friend's trip" to v("Izlet prijatelja"),
        "%s's trip" to v("Izlet: %s"),
        "A friend" to v("Prijatelj"),
        "Coming: %s" to v("Dolaze: %s"),
        "Nobody has said they're coming yet." to v("Još niko nije javio da dolazi.", "Još nitko nije javio da dolazi.", "Još niko nije javio da dolazi."),
        "I'm coming" to v("Dolazim"),
        "I'm not coming" to v("Ne dolazim"),
        "Catches on this trip" to v("Ulovi na ovom izletu"),
        "Photos from this trip" to v("Fotografije s ovog izleta", "Fotografije s ovog izleta", "Fotografije sa ovog izleta"),
        "No catches logged on this trip yet." to v("Na ovom izletu još nema upisanih ulova."),
        "No photos on this trip yet." to v("Na ovom izletu još nema fotografija."),
        "Add my photos" to v("Dodaj moje fotografije"),
        "Uploading %d photos..." to v("Šaljem fotografije (%d)..."),
        "%d photos added to the trip." to v("Dodano fotografija na izlet: %d.", "Dodano fotografija na izlet: %d.", "Dodato fotografija na izlet: %d."),
        "Uploading the photo..." to v("Šaljem fotografiju..."),
        "Photo added to the trip." to v("Fotografija je dodana izletu.", "Fotografija je dodana izletu.", "Fotografija je dodata izletu."),
        "Say you're coming to add your own photos and catches." to
                v("Javite da dolazite da biste dodali svoje fotografije i ulove."),
        "Couldn't load the catches and photos. Check your internet connection." to
                v("Nije moguće učitati ulove i fotografije. Provjerite internetsku vezu.", "Nije moguće učitati ulove i fotografije. Provjerite internetsku vezu.", "Nije moguće učitati ulove i fotografije. Proverite internet vezu."),
        "You" to v("Vi"),

        // ---------- Friends' catches & photos ----------
        "Your friends' catches" to v("Ulovi vaših prijatelja"),
        "Your friends' photos" to v("Fotografije vaših prijatelja"),
        "Your trips are shared with the friends you accept, with the catches and photos from those trips. Catches on other days stay private." to
                v("Vaši izleti, sa ulovima i fotografijama s tih izleta, dijele se s prijateljima koje prihvatite. Ulovi s drugih dana ostaju privatni.", "Vaši izleti, s ulovima i fotografijama s tih izleta, dijele se s prijateljima koje prihvatite. Ulovi s drugih dana ostaju privatni.", "Vaši izleti, sa ulovima i fotografijama sa tih izleta, dele se sa prijateljima koje prihvatite. Ulovi sa drugih dana ostaju privatni."),

        // ---------- Admin ----------
        "Total users: %s" to v("Ukupno korisnika: %s"),

        "Close" to v("Zatvori"),

        // ---------- Competitions ----------
        "Competitions" to v("Takmičenja", "Natjecanja", "Takmičenja"),
        "+ New competition" to v("+ Novo takmičenje", "+ Novo natjecanje", "+ Novo takmičenje"),
        "No competitions yet. Tap New competition to create an invitation, or import one you received." to
                v("Još nema takmičenja. Dodirnite Novo takmičenje da napravite pozivnicu ili uvezite primljenu.", "Još nema natjecanja. Dodirnite Novo natjecanje za izradu pozivnice ili uvezite primljenu.", "Još nema takmičenja. Dodirnite Novo takmičenje da napravite pozivnicu ili uvezite primljenu."),
        "Import an invitation" to v("Uvezi pozivnicu"),
        "New competition" to v("Novo takmičenje", "Novo natjecanje", "Novo takmičenje"),
        "Edit competition" to v("Uredi takmičenje", "Uredi natjecanje", "Uredi takmičenje"),
        "Competition name" to v("Naziv takmičenja", "Naziv natjecanja", "Naziv takmičenja"),
        "Start time" to v("Vrijeme početka", "Vrijeme početka", "Vreme početka"),
        "Competition type" to v("Vrsta takmičenja", "Vrsta natjecanja", "Vrsta takmičenja"),
        "Float" to v("Plovak"),
        "Feeder" to v("Feeder"),
        "Lure" to v("Varalica"),
        "Catfish" to v("Som"),
        "Number of teams" to v("Broj ekipa"),
        "Organizer name" to v("Ime organizatora"),
        "Organizer email" to v("E-mail organizatora"),
        "Organizer phones (one per line)" to v("Telefoni organizatora (jedan po retku)", "Telefoni organizatora (jedan po retku)", "Telefoni organizatora (jedan po redu)"),
        "Fee and other information (optional)" to v("Kotizacija i druge informacije (neobavezno)", "Kotizacija i druge informacije (neobavezno)", "Kotizacija i druge informacije (opciono)"),
        "TEAMS" to v("EKIPE"),
        "+ Add team" to v("+ Dodaj ekipu"),
        "Add team" to v("Dodaj ekipu"),
        "Edit team" to v("Uredi ekipu"),
        "Edit" to v("Uredi"),
        "Team name" to v("Naziv ekipe"),
        "Captain" to v("Kapiten"),
        "Team email" to v("E-mail ekipe"),
        "Team phone" to v("Telefon ekipe"),
        "Teams: %s of %s" to v("Ekipe: %s od %s"),
        "All %s team places are taken." to v("Sva %s mjesta za ekipe su zauzeta.", "Sva %s mjesta za ekipe su zauzeta.", "Sva %s mesta za ekipe su zauzeta."),
        "Enter a competition name." to v("Unesite naziv takmičenja.", "Unesite naziv natjecanja.", "Unesite naziv takmičenja."),
        "Pick the date of the competition." to v("Odaberite datum takmičenja.", "Odaberite datum natjecanja.", "Izaberite datum takmičenja."),
        "Enter the venue." to v("Unesite mjesto održavanja.", "Unesite mjesto održavanja.", "Unesite mesto održavanja."),
        "Enter a valid email address." to v("Unesite ispravnu e-mail adresu."),
        "Enter at least one phone number." to v("Unesite barem jedan broj telefona."),
        "Enter the team name." to v("Unesite naziv ekipe."),
        "You have more teams than places. Remove a team or raise the number of teams." to
                v("Imate više ekipa nego mjesta. Uklonite ekipu ili povećajte broj ekipa.", "Imate više ekipa nego mjesta. Uklonite ekipu ili povećajte broj ekipa.", "Imate više ekipa nego mesta. Uklonite ekipu ili povećajte broj ekipa."),
        "Delete this competition?" to v("Obrisati ovo takmičenje?", "Obrisati ovo natjecanje?", "Obrisati ovo takmičenje?"),
        "Remove this team?" to v("Ukloniti ovu ekipu?"),
        "CONTACT THE ORGANIZER" to v("KONTAKT ORGANIZATORA"),
        "Organizer:" to v("Organizator:"),
        "Type:" to v("Vrsta:"),
        "Start:" to v("Početak:"),
        "Email:" to v("E-mail:"),
        "Phones:" to v("Telefoni:"),
        "Reply by email" to v("Odgovori e-mailom"),
        "Call %s" to v("Nazovi %s"),
        "Call" to v("Nazovi", "Nazovi", "Nazovi"),
        "Invite" to v("Pozovi"),
        "Text" to v("SMS"),
        "Invite all teams" to v("Pozovi sve ekipe"),
        "Share invitation" to v("Podijeli pozivnicu", "Podijeli pozivnicu", "Podeli pozivnicu"),
        "Teams that use this app see the invitation in Competitions. Tap Invite to also send it by email or SMS." to
                v("Ekipe koje koriste aplikaciju vide poziv u Takmičenjima. Dodirnite Pozovi da ga dodatno pošaljete e-poštom ili SMS-om.", "Ekipe koje koriste aplikaciju vide poziv u Natjecanjima. Dodirnite Pozovi da ga dodatno pošaljete e-poštom ili SMS-om.", "Ekipe koje koriste aplikaciju vide poziv u Takmičenjima. Dodirnite Pozovi da ga dodatno pošaljete e-poštom ili SMS-om."),
        "No teams yet." to v("Još nema ekipa."),
        "No email app found." to v("Nije pronađena aplikacija za e-mail."),
        "Received invitation" to v("Primljena pozivnica"),
        "Fishing competition invitation: %s" to v("Pozivnica za ribolovno takmičenje: %s", "Pozivnica za ribolovno natjecanje: %s", "Pozivnica za ribolovno takmičenje: %s"),
        "You are invited to a fishing competition!" to v("Pozvani ste na ribolovno takmičenje!", "Pozvani ste na ribolovno natjecanje!", "Pozvani ste na ribolovno takmičenje!"),
        "Competition:" to v("Takmičenje:", "Natjecanje:", "Takmičenje:"),
        "Maximum teams: %s" to v("Najviše ekipa: %s"),
        "Invited team: %s" to v("Pozvana ekipa: %s"),
        "Open the attached file in the MYFISHING app to add this invitation to your competitions." to
                v("Otvorite priloženu datoteku u aplikaciji MYFISHING da dodate ovu pozivnicu u svoja takmičenja.", "Otvorite priloženu datoteku u aplikaciji MYFISHING da dodate ovu pozivnicu u svoja natjecanja.", "Otvorite priloženu datoteku u aplikaciji MYFISHING da dodate ovu pozivnicu u svoja takmičenja."),
        "Invitation added to your competitions." to v("Pozivnica je dodana u vaša takmičenja.", "Pozivnica je dodana u vaša natjecanja.", "Pozivnica je dodata u vaša takmičenja."),
        "Invitation updated." to v("Pozivnica je ažurirana."),
        "That file is not a competition invitation." to v("Ta datoteka nije pozivnica za takmičenje.", "Ta datoteka nije pozivnica za natjecanje.", "Ta datoteka nije pozivnica za takmičenje."),

        // ---------- Developer panel ----------
        "Visits" to v("Posjete", "Posjeti", "Posete"),
        "Users" to v("Korisnici", "Korisnici", "Korisnici"),

        // ---------- Sticker labels ----------
        "A pike jumping out of the water" to v("Štuka koja iskače iz vode"),

        // ---------- Invitation popup ----------
        "You are invited" to v("Pozvani ste", "Pozvani ste", "Pozvani ste"),
        "You are invited to %s competition(s)." to v("Pozvani ste na broj takmičenja: %s.", "Pozvani ste na broj natjecanja: %s.", "Pozvani ste na broj takmičenja: %s."),

        // ---------- Old competitions (results, team lists & photos) ----------
        "Add an old competition with photos" to v("Dodaj staro takmičenje sa fotografijama", "Dodaj staro natjecanje s fotografijama", "Dodaj staro takmičenje sa fotografijama"),
        // Photo strip on one old competition
        "PHOTOS" to v("FOTOGRAFIJE"),
        "No photos yet." to v("Još nema fotografija."),
        "Adding photos..." to v("Dodajem fotografije..."),
        "%s photos added." to v("Dodano fotografija: %s."),
        "Delete this photo?" to v("Obrisati ovu fotografiju?"),
        "It will be deleted from your phone gallery too." to v("Bit će obrisana i iz galerije vašeg telefona.", "Bit će izbrisana i iz galerije vašeg telefona.", "Biće obrisana i iz galerije vašeg telefona."),
        "This cannot be undone." to v("Ovo se ne može poništiti.", "Ovo se ne može poništiti.", "Ovo se ne može poništiti."),
        "Couldn't delete the photo." to v("Nije moguće obrisati fotografiju.", "Nije moguće izbrisati fotografiju.", "Nije moguće obrisati fotografiju."),

        "Old competition" to v("Staro takmičenje", "Staro natjecanje", "Staro takmičenje"),
        "Teams: %s" to v("Ekipe: %s"),
        "RESULTS" to v("REZULTATI"),
        "Results (winners, places, weights)" to v("Rezultati (pobjednici, plasmani, težine)", "Rezultati (pobjednici, plasmani, težine)", "Rezultati (pobednici, plasmani, težine)"),
        "Notes (optional)" to v("Bilješke (neobavezno)", "Bilješke (neobavezno)", "Beleške (neobavezno)"),
        "TEAMS THAT TOOK PART" to v("EKIPE KOJE SU UČESTVOVALE", "EKIPE KOJE SU SUDJELOVALE", "EKIPE KOJE SU UČESTVOVALE"),
        "All years" to v("Sve godine", "Sve godine", "Sve godine"),
        "Share competition with photos" to v("Podijeli takmičenje sa fotografijama", "Podijeli natjecanje s fotografijama", "Podeli takmičenje sa fotografijama"),
        "Preparing the competition..." to v("Pripremam takmičenje...", "Pripremam natjecanje...", "Pripremam takmičenje..."),
        "Competition with %s photos added." to v("Takmičenje sa fotografijama (%s) je dodano.", "Natjecanje s fotografijama (%s) je dodano.", "Takmičenje sa fotografijama (%s) je dodato."),
        "This competition is already yours." to v("Ovo takmičenje je već vaše.", "Ovo natjecanje je već vaše.", "Ovo takmičenje je već vaše."),

        // ---------- Weather radar ----------
        "Weather radar" to v("Vremenski radar"),
        "No browser found." to v("Nije pronađen preglednik."),

        "days" to v("dana", "dana", "dana")
    )
}
