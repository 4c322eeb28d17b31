CREATE TABLE Main (roomnumber TEXT, floornumber TEXT, floorname TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT, map TEXT, stopname TEXT, lat TEXT, lon TEXT, isAutoPlaying TEXT, markerImgPath TEXT, radius TEXT, substops TEXT, substoptext TEXT, sequence INTEGER, available TEXT, multiplay TEXT, "Set" INTEGER);
CREATE TABLE Substops (stopnumber TEXT, mainstop TEXT, stopname TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT, mainstoptext TEXT);
CREATE TABLE CrossPoints (lat TEXT, lon TEXT, FromSet TEXT, ToSet TEXT, markerImgPath TEXT, radius TEXT);
INSERT INTO Main VALUES ('1', '1', 'Garden', '', '', 'Gate.', '', 'Gate', '51.5', '-0.12', '0', '', '20', '', '', 1, 'Yes', '0', 1);
INSERT INTO Main VALUES ('2', '1', 'Garden', '', '', 'Roses.', '', 'Rose Garden', '51.501', '-0.12', '0', '', '20', '', '', 2, 'No', '0', 1);
INSERT INTO Main VALUES ('3', '1', 'Garden', '', '', 'Orangery.', '', 'Orangery', '51.502', '-0.12', '0', '', '20', '', '', 3, 'Yes', '0', 1);
INSERT INTO Main VALUES ('4', '1', 'Garden', '', '', 'Lake.', '', 'Lake', '51.5025', '-0.1215', '0', '', '20', '', '', 4, 'Yes', '1', 2);
INSERT INTO CrossPoints VALUES ('51.5025', '-0.12', '1', '2', '', '20');
