CREATE TABLE Main (roomnumber TEXT, floornumber TEXT, floorname TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT, map TEXT, stopname TEXT, lat TEXT, lon TEXT, isAutoPlaying TEXT, markerImgPath TEXT, radius TEXT, substops TEXT, substoptext TEXT, sequence INTEGER, available TEXT, multiplay TEXT, "Set" INTEGER);
CREATE TABLE Substops (stopnumber TEXT, mainstop TEXT, stopname TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT, mainstoptext TEXT);
CREATE TABLE CrossPoints (lat TEXT, lon TEXT, FromSet TEXT, ToSet TEXT, markerImgPath TEXT, radius TEXT);
INSERT INTO Main VALUES ('101', '1', 'Ground Floor', 'file:///android_asset/tours/test/1.wav', 'file:///android_asset/tours/test/1.png', 'Hall transcript.', 'file:///android_asset/tours/test/floor1.png', 'Great Hall', '', '', '1', '', '', '', '', 1, 'Yes', '0', 1);
INSERT INTO Main VALUES ('102', '1', 'Ground Floor', 'file:///android_asset/tours/test/2.mp4', '', 'Film transcript.', 'file:///android_asset/tours/test/floor1.png', 'Film Room', '', '', '0', '', '', '', '', 2, 'No', '0', 1);
INSERT INTO Main VALUES ('103', '2', 'Upper Floor', 'file:///android_asset/tours/test/missing.wav', '', 'Gallery transcript.', 'file:///android_asset/tours/test/floor1.png', 'Gallery - Donate Today', '', '', '0', '', '', '1', 'Artists', 3, 'Yes', '0', 1);
INSERT INTO Substops VALUES ('103a', '103', 'Portrait of the Founder', 'file:///android_asset/tours/test/3a.wav', '', 'The founder.', '');
INSERT INTO Substops VALUES ('103b', '103', 'Landscape', 'file:///android_asset/tours/test/missing.wav', '', '', '');
